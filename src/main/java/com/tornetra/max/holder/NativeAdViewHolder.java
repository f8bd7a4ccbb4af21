/*
 * Builds MAX native ad views from a layout description supplied through setBinderLayoutId.
 * getContainer maps the description's title, body, media, options and call-to-action view ids onto
 * a MaxNativeAdViewBinder. It then wraps the binder in a MaxNativeAdView created with the
 * application-wide context, while the icon always uses this module's own icon_image_view id.
 * setBinderLayoutId must be called before getContainer, which returns null otherwise.
 */
package com.tornetra.max.holder;

import base.ContextHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.bean.CommonViewBinder;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.max.R;

public class NativeAdViewHolder extends BaseNativeViewHolder {

    /**
     * Set by setBinderLayoutId and null until then.
     */
    CommonViewBinder viewBinder;

    @Override
    public void setBinderLayoutId(CommonViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public void addContentView(View mediaView) {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public View getContainer(TAdNativeInfo nativeInfo, ViewGroup container) {
        if (viewBinder == null) return null;
        /** Creating an instance of MaxNativeAdViewBinder，
         * and mapping controls to ID of controls on the layout. **/
        MaxNativeAdViewBinder.Builder builder;
        // A positive layout resource id takes priority. Otherwise the binder uses an already
        // inflated view held by a reference, and null is returned when that view is absent or has
        // been cleared.
        if (viewBinder.layoutId > 0) {
            builder = new MaxNativeAdViewBinder.Builder(viewBinder.layoutId);
        } else {
            View layoutView = null;
            if (viewBinder.layoutReference != null) {
                layoutView = viewBinder.layoutReference.get();
            }
            if (layoutView == null) return null;
            builder = new MaxNativeAdViewBinder.Builder(layoutView);
        }
        MaxNativeAdViewBinder binder = builder.setTitleTextViewId(viewBinder.titleId)
                .setBodyTextViewId(viewBinder.descriptionId)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(viewBinder.mediaId)
                .setOptionsContentViewGroupId(viewBinder.adChoicesView)
                .setCallToActionButtonId(viewBinder.callToActionId)
                .build();

        // The view is created with ContextHolder's context rather than one passed by the caller.
        return new MaxNativeAdView(binder, ContextHolder.getContext());
    }

    /**
     * The icon view is bound through the view binder in getContainer, so none is returned here.
     */
    @Override
    public View getIconView(Context context) {
        return null;
    }
}
