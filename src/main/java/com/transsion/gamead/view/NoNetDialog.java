/*
 * Shows a top-aligned, non-focusable notice over the activity held by ActivityHolder while the
 * device reports no known network type. showNoNetDialog dismisses any dialog in the static current
 * slot and shows a new one. show then starts a Timer that checks the network every second. When
 * the network returns, the task dismisses the dialog and calls suppress, after which
 * showNoNetDialog returns early. dismiss clears current, stops the timer, and forwards to
 * Dialog.dismiss only while the window is attached.
 */
package com.transsion.gamead.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.R;
import com.transsion.gamead.Utils;
import com.transsion.gamead.proguard.ActivityHolder;
import com.transsion.gamead.proguard.Logger;

import java.lang.ref.Reference;
import java.util.Timer;
import java.util.TimerTask;

public final class NoNetDialog extends Dialog {
    /**
     * Because this is static, once suppress sets it, every later showNoNetDialog call returns
     * early, not just calls tied to one instance.
     */
    private static boolean suppressed = false;
    /**
     * Holds the dialog last shown by showNoNetDialog; dismiss clears it only when it still points
     * to that same instance.
     */
    static NoNetDialog current;
    /**
     * Null until show runs; cancelled and set back to null by dismiss or by the polling task.
     */
    Timer timer;

    public NoNetDialog(Context context) {
        super(context);
    }

    public static void showNoNetDialog() {
        Reference<Activity> reference = ActivityHolder.activityRef;
        if (reference == null) {
            return;
        }
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }
        if (suppressed) {
            return;
        }
        // Only NETWORK_UNKNOWN counts as offline; any other network type leaves an existing dialog
        // as it is.
        if (Utils.getNetworkType(CoreUtil.getContext()) == Utils.NetworkType.NETWORK_UNKNOWN) {
            Logger.log("GAD_Dialog", "Network is not work,try to show.");
            // The older dialog is dismissed first so that only one instance is tracked and its
            // timer is stopped.
            NoNetDialog previous = current;
            if (previous != null) {
                Logger.log("GAD_Dialog", "Request close no net dialog.");
                previous.dismiss();
                Logger.log("GAD_Dialog", "Close no net dialog finish.");
            }
            current = null;
            NoNetDialog dialog = new NoNetDialog(activity);
            current = dialog;
            dialog.show();
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.log("GAD_Dialog", "Create no net dialog.");
        // This call must come before setContentView, because Dialog rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With the dim amount at zero, the FLAG_DIM_BEHIND set below leaves the activity undimmed.
        getWindow().setDimAmount(0.0f);
        // The window flags are assigned, replacing every flag set before this line.
        getWindow().getAttributes().flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getWindow().setGravity(Gravity.TOP);
        setContentView(R.layout.dialog_no_net);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.container).setOnClickListener(new ContainerClickListener(this));
    }

    // Once the network has come back, no further no-net dialogs are shown.
    static void suppress() {
        suppressed = true;
    }

    @Override
    public final void show() {
        super.show();
        Logger.log("GAD_Dialog", "Create not net dialog timer.");
        // Each show creates a new Timer; the task first runs one second after showing and then
        // repeats every second on the Timer's own thread.
        this.timer = new Timer();
        // Polls the network state every second and closes the dialog when it is available again.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Utils.getNetworkType(CoreUtil.getContext()) != Utils.NetworkType.NETWORK_UNKNOWN) {
                    Activity activity;
                    if (NoNetDialog.this.isShowing()) {
                        // The dialog's context wraps the activity it was built with, so the base
                        // context is unwrapped to check that activity's state.
                        Context context = ((ContextWrapper) NoNetDialog.this.getContext()).getBaseContext();
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            // Dismissing into a finishing or destroyed activity is skipped;
                            // the timer is still stopped.
                            if (!(activity.isFinishing() || activity.isDestroyed())) {
                                Logger.log("GAD_Dialog", "Dismiss while activity is exist.");
                                NoNetDialog.this.dismiss();
                            } else {
                                Timer timer = NoNetDialog.this.timer;
                                if (timer != null) {
                                    timer.cancel();
                                    NoNetDialog.this.timer = null;
                                }
                            }
                        } else {
                            Logger.log("GAD_Dialog", "Dismiss dialog too.");
                            NoNetDialog.this.dismiss();
                        }
                    }
                    // Suppression happens whether or not the dialog was still showing, so any
                    // return of the network ends further prompts.
                    NoNetDialog.suppress();
                }
            }
        }, 1000, 1000);
    }

    @Override
    public final void dismiss() {
        Logger.log("GAD_Dialog", "Not net dialog dismiss callback.");
        if (current == this) {
            current = null;
        }
        Window window = getWindow();
        // Without a window there is nothing to close, so the method returns before the timer is
        // touched and no dismiss is attempted.
        if (window == null) {
            return;
        }
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        View decorView = window.getDecorView();
        // Forwarding only while the decor view is attached lets dismiss be called repeatedly, or
        // before show, without reaching Dialog.dismiss.
        if (decorView != null && decorView.getParent() != null) {
            Logger.log("GAD_Dialog", "Call dismiss.");
            super.dismiss();
        }
    }
}
