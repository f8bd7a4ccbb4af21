/*
 * An ImageView whose height always follows its width at a 172:308 ratio, with the height set
 * exactly whatever the parent offers.
 */
package com.transsion.gamead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackInterceptBanner extends ImageView {
    public BackInterceptBanner(Context context) {
        super(context);
    }

    public BackInterceptBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackInterceptBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackInterceptBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates: width 616 gives 616 × 172 / 308 = 344, width 100 gives 55.84 and so
        // 55, and width 0 gives 0.
        int height = (int) (width * 172.0d / 308.0d);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
