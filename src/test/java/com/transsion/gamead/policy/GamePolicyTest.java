/*
 * Tests the privacy overlay that GamePolicy.init adds to a running MainActivity: its tick box,
 * bottom margin and underlined policy link, what unticking does, and that the privacy switch off
 * adds nothing. Providers start and the agreement is preset before each activity is built, and
 * xhdpi fixes the dp-to-pixel scale.
 */
package com.transsion.gamead.policy;

import static com.cc.ssplibrary.MainActivityTest.logs;
import static com.cc.ssplibrary.MainActivityTest.metaData;
import static com.cc.ssplibrary.MainActivityTest.startProviders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cc.ssplibrary.MainActivity;
import com.transsion.gamead.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The privacy overlay as the game adds it on its running activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GamePolicyTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        startProviders();
        // With agreed set the overlay opens with its box ticked, as the first test expects.
        GamePolicy.agreed = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void overlayUntickAndLink() {
        List<Boolean> heard = new ArrayList<>();
        GamePolicy.init(activity, 20, (CompoundButton button, boolean checked) -> heard.add(checked));

        CheckBox box = activity.findViewById(R.id.checkbox_agree);
        assertTrue(box.isChecked());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                activity.findViewById(R.id.linearlayout_container).getLayoutParams();
        // At xhdpi one dp is two pixels, so the 20 passed to init becomes a 40-pixel margin.
        assertEquals(40, params.bottomMargin);
        TextView link = activity.findViewById(R.id.textview_policy);
        assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertTrue(GamePolicy.isChecked());
        assertNull(ShadowToast.getLatestToast());

        // One untick tells the listener false, logs a privacy/click event, clears the agreement
        // and shows the prompt toast, all checked below.
        box.setChecked(false);
        assertEquals(List.of(false), heard);
        assertTrue(logs("GameTrack").contains("com.syverel.jumpingzoo privacy/click state=false"));
        assertFalse(GamePolicy.isChecked());
        assertEquals("Please tick the Privacy Policy", ShadowToast.getTextOfLatestToast());

        link.performClick();
        // Robolectric records the started PolicyActivity instead of launching it.
        assertEquals(PolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void untickWithoutListenerStillClearsAgreement() {
        // A null listener is accepted, and unticking must still clear the agreement.
        GamePolicy.init(activity, 0, null);
        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(false);
        assertFalse(GamePolicy.isChecked());
    }

    @Test
    public void switchOffAddsNothing() {
        // With the manifest privacy switch off, as AdConfigHelper.isOpenPrivacy reads it, init
        // adds no overlay.
        metaData().putBoolean("com.transsion.gamead.OPEN_PRIVACY", false);
        GamePolicy.init(activity, 20, null);
        assertNull(activity.findViewById(R.id.checkbox_agree));
    }
}
