/*
 * Opens web URLs in a Trusted Web Activity through the androidbrowserhelper TwaLauncher. openUrl
 * checks the URL's scheme and builds the intent builder, launchTwa moves the work onto
 * BackgroundRunner, and launchWithLauncher creates the launcher with a token store backed by
 * shared preferences and starts it. The caller's onError runs for a non-empty invalid URL or for a
 * launch that throws, while a null or empty URL returns silently. TwaQualityCallback receives the
 * browser's callbacks, logs them, and answers crash reports.
 */
package com.transsion.gamead.twa;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.androidbrowserhelper.trusted.QualityEnforcer;
import com.google.androidbrowserhelper.trusted.SharedPreferencesTokenStore;
import com.google.androidbrowserhelper.trusted.TwaLauncher;
import com.transsion.core.CoreUtil;
import com.transsion.gamead.proguard.BackgroundRunner;

import java.lang.ref.WeakReference;

/**
 * open up twa，twa的入口
 */
public class H5Entrance {

    /**
     * 跳转twa页面，确定跳转的URL path是否为http或https开关的urll，拉起twa页面
     */
    public static void openUrl(String url,Activity activity,Runnable onError) {
        // Null or empty input returns without calling onError, unlike an invalid non-empty URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri != null ? uri.getScheme() : null;
        // An opaque URI such as a mailto: one fails isHierarchical, and a relative path fails
        // because it has no scheme; only schemes beginning with "http" pass.
        boolean valid = uri != null &&
                uri.isHierarchical() &&
                !TextUtils.isEmpty(scheme) &&
                (scheme.startsWith("http") || scheme.startsWith("https"));
        // An invalid URL calls onError.
        if (valid) {
            TrustedWebActivityIntentBuilder builder = new TrustedWebActivityIntentBuilder(uri);
            int requestCode = 96375;
            // The caller's onError is handed on, so a failed launch reaches it.
            launchTwa(builder,null, requestCode, activity, onError);
        } else if (onError != null) {
            onError.run();
        }
    }

    // 这个链接下的某个路径需要拉起twa，提供Uri
    public static void launchTwa(TrustedWebActivityIntentBuilder builder,String targetPackage, int requestCode, Context context, Runnable onError) {

            // The launch runs through BackgroundRunner rather than on the calling thread. A null
            // targetPackage lets TwaLauncher pick the browser.
            BackgroundRunner.execute(() -> launchWithLauncher(context,targetPackage,requestCode,builder,onError));
    }

    private static void launchWithLauncher(Context context,String targetPackage, int requestCode, TrustedWebActivityIntentBuilder builder, Runnable onError) {
        // The launcher is bound to the given context, but its token store uses the
        // application-wide context from CoreUtil.
        TwaLauncher launcher = new TwaLauncher(context, targetPackage, requestCode,
                new SharedPreferencesTokenStore(CoreUtil.getContext()));

        try {
            // No splash screen strategy is passed, and the final Runnable only logs.
            launcher.launch(builder, new TwaQualityCallback(context, builder.getUri()), null,
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.d("H5Entrance","url-> "+builder.getUri()+" is already open.");
                        }
                    });
        } catch (Exception e) {
            builder.getUri();
            // Only an exception thrown synchronously from launch reaches onError here; events
            // reported later through the callback do not.
            if (onError != null) {
                onError.run();
            }
        }
    }

    /**
     * A TWA callback that logs crashes and navigation events.
     */
    static class TwaQualityCallback extends QualityEnforcer {
        /**
         * Held weakly so that this callback, which the browser connection may keep, does not keep
         * the context alive.
         */
        private final WeakReference<Context> contextRef;

        public TwaQualityCallback(Context context, Uri uri) {
            contextRef = new WeakReference<>(context);
        }

        @Nullable
        @Override
        public Bundle extraCallbackWithResult(@NonNull String callbackName, @Nullable Bundle args) {
            Log.d("H5Entrance"," extraCallbackWithResult  Bundle info is "+bundleToString(args));
            // The result depends on crash_reason. Without it the method returns Bundle.EMPTY; with
            // it, it returns a fresh bundle that holds success=true only when callbackName is
            // "quality_enforcement.crash", and is empty otherwise.
            String crashMessage = args != null ? args.getString("crash_reason") : null;
            if (crashMessage == null) return Bundle.EMPTY;

            Bundle result = new Bundle();
            if (callbackName.equals("quality_enforcement.crash")) {
                result.putBoolean("success", true);
                Log.d("H5Entrance"," CRASH  message is -> "+crashMessage);
            }
            return result;
        }

        @Override
        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
            // Only logs; unlisted events fall through with no action.
            switch (navigationEvent) {
                case NAVIGATION_STARTED:
                    Log.d("H5Entrance"," NAVIGATION_STARTED  bundle info is -> "+bundleToString(extras));
                    break;
                case NAVIGATION_FINISHED:
                    Log.d("H5Entrance"," NAVIGATION_FINISHED  bundle info is -> "+bundleToString(extras));
                    break;
                case NAVIGATION_FAILED:
                    Log.d("H5Entrance"," NAVIGATION_FAILED  bundle info is -> "+bundleToString(extras));
                    break;
                case NAVIGATION_ABORTED:
                    Log.d("H5Entrance"," NAVIGATION_ABORTED  bundle info is -> "+bundleToString(extras));
                    break;
                case TAB_SHOWN:
                    Log.d("H5Entrance"," TAB_SHOWN  bundle info is -> "+bundleToString(extras));
                    break;
                case TAB_HIDDEN:
                    Log.d("H5Entrance"," TAB_HIDDEN  bundle info is -> "+bundleToString(extras));
                    break;
            }
        }

        /**
         * Formats a bundle as "{key: value, ...}". Keys a=1 and b=x give "{a: 1, b: x}", and a
         * null or empty bundle gives "{}".
         */
        private static String bundleToString(Bundle bundle) {
            StringBuilder out = new StringBuilder("{");
            if (bundle != null) {
                boolean first = true;
                for (String key : bundle.keySet()) {
                    // The separator is written before every key except the first, so there is no
                    // trailing comma.
                    if (!first) out.append(", ");
                    first = false;
                    out.append(key).append(": ").append(bundle.get(key));
                }
            }
            return out.append("}").toString();
        }
    }

    /**
     * Lifecycle observer: on ON_DESTROY, "throw null" raises a NullPointerException, and every
     * other event returns with no action.
     */
    static class LifecycleTWAWrapper implements LifecycleEventObserver{


        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_DESTROY)){
                throw null;
            }

        }
    }
}
