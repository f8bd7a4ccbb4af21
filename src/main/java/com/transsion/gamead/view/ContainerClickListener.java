package com.transsion.gamead.view;

import android.view.View;

/** A tap on the no-network dialog closes it. */
final class ContainerClickListener implements View.OnClickListener {
    /**
     * The dialog to dismiss on any tap of the view this listens to.
     */
    private final NoNetDialog dialog;

    ContainerClickListener(NoNetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
