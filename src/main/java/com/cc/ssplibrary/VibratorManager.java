/*
 * Wraps the system Vibrator service, which the constructor looks up once, for MainActivity, which
 * forwards the game's vibration calls here. The two vibrate methods do nothing when that lookup
 * returned null.
 */
package com.cc.ssplibrary;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManager {
    private MainActivity main;
    private Vibrator vibrator;

    public VibratorManager(MainActivity main){
        this.main=main;
        vibrator=(Vibrator)this.main.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(long milliseconds){
        if(vibrator!=null){
            vibrator.vibrate(milliseconds);
        }
    }

    public void vibrateRepeat(long[] pattern,final int repeat){
        if(vibrator!=null){
            // repeat is the index in pattern to loop from, or -1 to play the pattern once.
            vibrator.vibrate(pattern,repeat);
        }
    }

    public boolean hasVibrator(){
        return vibrator.hasVibrator();
    }

    public void cancelVibrator(){
        vibrator.cancel();
    }
}
