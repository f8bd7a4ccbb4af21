/*
 * Builds a floating ad as a frame that stacks a full-size image, an optional ad badge and a close
 * control. The constructor creates the image and the close control once, and its int argument
 * picks the close control's style. Later, setFloatAdInfo stores the AdInfo and swaps in a newly
 * built badge. The badge's layout depends on the position argument, and its icon and label depend
 * on adInfo.adType. Callers fill the image and wire up closing through getAdView and
 * getCloseLayout, and read the stored AdInfo back through getFloatAdInfo.
 */
package com.transsion.gamead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.proguard.Logger;

public class FloatAdView extends FrameLayout {

	/**
	 * Added first, so it sits at child index 0 beneath everything else; FIT_XY stretches the image
	 * over the whole view without keeping its aspect ratio.
	 */
	private final AppCompatImageView adImageView;
	/**
	 * Close control anchored at the top-end corner; it stays after the badge in the child list, so
	 * it is drawn over it.
	 */
	private final LinearLayout closeLayout;

	/**
	 * Changed only by setFloatAdInfo and cleanAdInfo; null means no ad info is stored.
	 */
	private AdInfo adInfo;
	/**
	 * Badge built by the latest setFloatAdInfo call with non-null info, kept so the next such call
	 * can remove it before adding a new one.
	 */
	ViewGroup adContainer;

	public FloatAdView(Context context, int landscape) {
		super(context);

		Logger.info("GAD_Float", "Float Ad View create.");
		adImageView = new AppCompatImageView(context);
		adImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(adImageView);

		closeLayout = new LinearLayout(context);
		closeLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams closeLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeLp.gravity = Gravity.END;
		closeLayout.setLayoutParams(closeLp);
		// Half-transparent black behind the label and icon; the style 4 branch and the position 2
		// badge both replace it with transparent.
		closeLayout.setBackgroundColor(0x80000000);
		closeLayout.setGravity(Gravity.CENTER_VERTICAL);

		// Dip values are converted to pixels and truncated by the int cast, for example 4dp gives
		// 6px at density 1.5 and 8px at density 2.0.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		// Style 4 shows only a dark close icon without label or background
		if (landscape != 4) {
			AppCompatTextView text = new AppCompatTextView(context);
			LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textLp.setMargins(margin, margin, margin, margin);
			text.setLayoutParams(textLp);
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			text.setText(R.string.close);
			closeLayout.addView(text);

			AppCompatImageView image = new AppCompatImageView(context);
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(size, size);
			// Only an end margin here, because the label's own margins already space the icon from
			// the label.
			imageLp.setMarginEnd(margin);
			image.setLayoutParams(imageLp);
			image.setImageResource(R.drawable.vector_game_sdk_close);
			closeLayout.addView(image);
		} else {
			AppCompatImageView image = new AppCompatImageView(context);
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(size, size);
			image.setLayoutParams(imageLp);
			image.setImageResource(R.drawable.ic_close_dark);
			closeLayout.addView(image);
			closeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		addView(closeLayout);
	}

	/**
	 * Clears only the stored info; the badge view added by setFloatAdInfo stays attached.
	 */
	public void cleanAdInfo() {
		Logger.info("GAD_Float", "Clean float ad info.");
		adInfo = null;
	}

	/**
	 * A null adInfo clears the stored info and leaves the current badge untouched. For non-null
	 * info the old badge is removed and a new one built: adType 0 or 3 selects the download
	 * drawable and label, 1 selects the play ones, and any other value leaves the icon empty and
	 * the label blank where it depends on the type.
	 */
	public void setFloatAdInfo(int position, AdInfo adInfo) {
		this.adInfo = adInfo;
		if (adInfo != null) {
			Logger.info("GAD_Float", "Float ad type = " + position + ", float ad info = " + adInfo);
			if (adContainer != null) {
				removeView(adContainer);
			}
			// The badge views are built with the context from CoreUtil rather than this view's own
			// context.
			Context context = CoreUtil.getContext();
			int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());

			// 1 and 3: icon with label at the bottom; 2: vertical strip at the end; others: padded icon only
			if (position == 1 || position == 3) {
				adContainer = new LinearLayout(context);
				LinearLayout v = (LinearLayout) adContainer;
				v.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams containerLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Bottom-start corner of the frame, opposite the top-end close control.
				containerLp.gravity = Gravity.START | Gravity.BOTTOM;
				adContainer.setLayoutParams(containerLp);
				v.setGravity(Gravity.CENTER_VERTICAL);
				adContainer.setBackgroundColor(0x80000000);

				AppCompatImageView icon = new AppCompatImageView(context);
				LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
				iconLp.setMarginStart(margin);
				icon.setLayoutParams(iconLp);
				if (adInfo.adType == 0 || adInfo.adType == 3) {
					icon.setImageResource(R.drawable.game_download);
				} else if (adInfo.adType == 1) {
					icon.setImageResource(R.drawable.game_play);
				}
				adContainer.addView(icon);

				AppCompatTextView textView = new AppCompatTextView(context);
				LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textLp.setMargins(margin, margin, margin, margin);
				textView.setLayoutParams(textLp);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				if (adInfo.adType == 0 || adInfo.adType == 3) {
					textView.setText("AD Download");
				} else if (adInfo.adType == 1) {
					textView.setText("AD Play");
				}
				adContainer.addView(textView);
			} else if (position != 2) {
				adContainer = new LinearLayout(context);
				LinearLayout v = (LinearLayout) adContainer;
				v.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams containerLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				containerLp.gravity = Gravity.START | Gravity.BOTTOM;
				adContainer.setLayoutParams(containerLp);
				v.setGravity(Gravity.CENTER_VERTICAL);
				AppCompatImageView icon = new AppCompatImageView(context);
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
				// The icon fills the wrap-content container, and its 8dp padding lets the
				// 0x66000000 background show around the drawable.
				LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				icon.setPadding(padding, padding, padding, padding);
				icon.setLayoutParams(iconLp);
				if (adInfo.adType == 0 || adInfo.adType == 3) {
					icon.setImageResource(R.drawable.game_download);
				} else if (adInfo.adType == 1) {
					icon.setImageResource(R.drawable.game_play);
				}
				icon.setBackgroundColor(0x66000000);
				adContainer.addView(icon);
			} else {
				// Full-height strip 46dp wide along the end edge, for example 92px at density 2.0.
				adContainer = new FrameLayout(context);
				adContainer.setBackgroundColor(0x80000000);
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());
				FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(w, LayoutParams.MATCH_PARENT);
				containerLp.gravity = Gravity.END;
				adContainer.setLayoutParams(containerLp);

				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				FrameLayout.LayoutParams llLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				llLp.gravity = Gravity.BOTTOM;
				// Inner vertical column pinned to the bottom of the strip, so the icon and its
				// label sit at its lower end.
				adContainer.addView(ll, llLp);

				AppCompatImageView image = new AppCompatImageView(context);
				int iconW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
				// Both width and height use iconH, giving a square three times 8dp on a side; at
				// density 2.0 iconW is 16px and the square is 48px.
				int iconH = iconW * 3;
				LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(iconH, iconH);
				imageLp.gravity = Gravity.CENTER_HORIZONTAL;
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				if (adInfo.adType == 0 || adInfo.adType == 3) {
					image.setImageResource(R.drawable.game_download);
				} else if (adInfo.adType == 1) {
					image.setImageResource(R.drawable.game_play);
				}
				ll.addView(image, imageLp);

				AppCompatTextView textView = new AppCompatTextView(context);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A negative top margin pulls the label up into the icon's space by one margin,
				// 8px at density 2.0, and the bottom margin keeps it off the strip's lower edge.
				textLp.setMargins(0, margin * -1, 0, margin);
				textLp.gravity = Gravity.CENTER_HORIZONTAL;
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView.setText("AD");
				ll.addView(textView, textLp);
				// No branch here sets the close control's background again, so it stays
				// transparent for later badges in any position.
				closeLayout.setBackgroundColor(Color.TRANSPARENT);
			}


			// Index 1 puts the badge above the image at index 0 and below the close control, which
			// shifts to the last position.
			addView(adContainer, 1);
		}
	}

	public AppCompatImageView getAdView() {
		return adImageView;
	}

	public LinearLayout getCloseLayout() {
		return closeLayout;
	}

	public AdInfo getFloatAdInfo() {
		return adInfo;
	}
}
