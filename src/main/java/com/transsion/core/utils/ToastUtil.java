package com.transsion.core.utils;

import android.widget.Toast;

import com.transsion.core.CoreUtil;

public final class ToastUtil {
    private ToastUtil() {
    }

    /** A short toast on the application context. */
    public static void showToast(String text) {
        // Needs CoreUtil.init to have run; before it the context is null.
        Toast.makeText(CoreUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
