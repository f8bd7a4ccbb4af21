/*
 * Adds a privacy-policy consent bar over an activity and keeps the user's choice in a static flag
 * that isChecked reads. init inflates the bar only when AdConfigHelper reports privacy as enabled.
 * Its checkbox updates the flag, tracks the change and forwards it to the caller's listener, and
 * its underlined text opens PolicyActivity. isChecked shows a prompt toast whenever the flag is
 * false.
 */
package com.transsion.gamead.policy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.core.utils.ToastUtil;
import com.transsion.gamead.R;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.EventTracker;

public class GamePolicy {

    /**
     * Starts true and is shared by every caller. If init returns early the checkbox never exists,
     * so isChecked keeps returning true.
     */
    static boolean agreed = true;

    public static void init(Activity activity, int bottomMargin, CompoundButton.OnCheckedChangeListener listener) {

        if (!AdConfigHelper.isOpenPrivacy()) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.layout_policy, null);
        TextView tv = contentView.findViewById(R.id.textview_policy);
        // Underlines the policy text so it reads as a link that opens PolicyActivity on click.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bar is added as a match-parent overlay above the activity's existing content.
        activity.addContentView(contentView, layoutParams);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PolicyActivity.class));
            }
        });
        LinearLayout ll = contentView.findViewById(R.id.linearlayout_container);
        FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // bottomMargin is taken in dp: 20 at density 2.0 becomes a 40 px margin below the
        // container.
        llParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, dm));
        ll.setLayoutParams(llParams);
        CheckBox chk = contentView.findViewById(R.id.checkbox_agree);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before tracking and before the caller's listener runs, so the
                // listener already sees the new state through isChecked.
                agreed = isChecked;
                EventTracker.track("privacy", "click", "state", String.valueOf(isChecked));
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

    }

    /**
     * Reports consent. On false it also shows a toast, so calling it to gate an action doubles as
     * the prompt to the user.
     */
    public static boolean isChecked() {
        if (!agreed) {
            ToastUtil.showToast("Please tick the Privacy Policy");
        }
        return agreed;
    }


}
