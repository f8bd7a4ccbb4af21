/*
 * Wraps FirebaseAnalytics for the app. Init must run first with a Context, because the app-open
 * and key/value event methods return silently while the analytics instance is still null.
 * MainActivity creates it in onCreate, logs an app open, and uses the custom-event methods for its
 * counters at shutdown and for events forwarded from the game.
 */
package com.cc.ssplibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseController {
    private final String TAG="FireBaseTag";
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseController() {
    }

    public void Init(Context context) {
        Log.i(TAG, "Init Firebase");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void RecordAppOpen() {
        if(mFirebaseAnalytics ==null) return;
        Log.i(TAG, "AppOpen");
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN,bundle);
    }

    /**
     * Packs one string pair into a new Bundle: for example ("NewPlayerLevel", "Level", "3") logs
     * the event NewPlayerLevel with Level set to "3".
     */
    public void RecordCustomEvent(String eventName,String eventKey,String eventValue){
        if(mFirebaseAnalytics ==null) return;
        Bundle bundle=new Bundle();
        bundle.putString(eventKey,eventValue);
        RecordCustomEvent(eventName,bundle);
    }

    public void RecordCustomEvent(String eventName, Bundle bundle){
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }
}
