/*
 * Checks that BackInterceptBanner sizes itself from its width alone. It is measured with an exact
 * width and a tight height limit, and it keeps the 308:172 shape anyway.
 */
package com.transsion.gamead.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner's height follows its width at 308:172. */
@RunWith(RobolectricTestRunner.class)
public class BackInterceptBannerTest {

    @Test
    public void heightFollowsWidthWhateverTheParentOffers() {
        BackInterceptBanner banner = new BackInterceptBanner(RuntimeEnvironment.getApplication());
        banner.measure(View.MeasureSpec.makeMeasureSpec(616, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        assertEquals(616, banner.getMeasuredWidth());
        // 616 × 172 / 308 = 344, far over the 50 the parent's AT_MOST spec allows.
        assertEquals(344, banner.getMeasuredHeight());
    }
}
