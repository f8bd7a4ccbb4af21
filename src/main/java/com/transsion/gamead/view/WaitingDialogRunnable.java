/*
 * Package-private Runnable that declares a WaitingDialog field named owner.
 */
package com.transsion.gamead.view;

import com.transsion.gamead.proguard.WaitingDialog;

class WaitingDialogRunnable implements Runnable {
    WaitingDialog owner;

    WaitingDialogRunnable(WaitingDialog waitingDialog) {
    }

    @Override
    public void run() {
        throw null;
    }
}
