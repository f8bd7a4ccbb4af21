/*
 * Wraps the ad SDK's floating ad for MainActivity: load asks AdHelper for a floating ad and
 * records in isLoaded whether it arrived, the two show overloads place and display it, and close
 * removes it. isLoaded is the only shared state. The load callbacks set it and each show clears
 * it, so a caller that checks it must call load again after every show.
 */
package com.landanix.ahagame;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;

public class TranssionFloat {
    private MainActivity main;
    private final String TAG = "FloatTag";
    /**
     * Set by the SDK's load callbacks and cleared by both show methods, so it reads false until
     * onAdLoaded has run.
     */
    public boolean isLoaded;

    public TranssionFloat(MainActivity main){
        this.main = main;
    }

    public void load(){
        Log.d(TAG, "loadFloat");
        // Cleared first so that a flag left from an earlier load does not stand while this request
        // is pending.
        isLoaded = false;
        AdHelper.loadFloat(main, new GameAdLoadListener() {
             @Override
             public void onAdLoaded() {
                 Log.d(TAG, "loadFloat onAdLoaded");
                 isLoaded = true;
             }

             @Override
             public void onAdFailedToLoad(int i, String s) {
                 Log.d(TAG, "loadFloat onAdFailedToLoad");
                 isLoaded = false;
             }
         }
        );
    }

    public void show(int offset){
        Log.d(TAG, "show float ad : "+offset);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // Converts the pixel offset to whole dp, rounding to the nearest one. At density 3.0 an
        // offset of 300 gives 300/3 + 0.5 = 100.5, which truncates to 100 dp.
        offset = (int) (offset / dm.density + 0.5f);
        layoutParams.gravity = Gravity.BOTTOM;
        // Turns the dp value back into pixels, so the margin equals the offset rounded to a whole
        // dp: 100 dp at density 3.0 is 300 px.
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset , dm);
        // A 3 dp side margin, which is 9 px at density 3.0, used for both the start and end
        // margins.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 , dm);
        layoutParams.setMarginStart(px);
        layoutParams.setMarginEnd(px);
        // Cleared before showing, whether or not the show succeeds, because the listener below
        // only logs.
        isLoaded = false;
        AdHelper.showFloat(main, layoutParams, new GameAdShowListener() {
            @Override
            public void onShow() {
                Log.d(TAG, "showFloat onShow");
            }

            @Override
            public void onShowFailed(int i, String s) {
                Log.d(TAG, "showFloat onShowFailed: "+i+" "+s);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "showFloat onClose");
            }

            @Override
            public void onClick() {
                Log.d(TAG, "showFloat onClick");
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "showFloat onAdImpression");
            }
        });
    }

    /**
     * Hands the gravity and the two ratios straight to AdHelper for placement, so no margins are
     * built here.
     */
    public void show(int gravity, double xRatio, double yRatio){
        isLoaded = false;
        AdHelper.showFloat(main, gravity, xRatio, yRatio, new GameAdShowListener() {
            @Override
            public void onShow() {
                Log.d(TAG, "showFloat onShow");
            }

            @Override
            public void onShowFailed(int i, String s) {
                Log.d(TAG, "showFloat onShowFailed: "+i+" "+s);
            }

            @Override
            public void onClose() {
                Log.d(TAG, "showFloat onClose");
            }

            @Override
            public void onClick() {
                Log.d(TAG, "showFloat onClick");
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "showFloat onAdImpression");
            }
        });
    }

    public void close(){
        AdHelper.closeFloat(main);
    }
}
