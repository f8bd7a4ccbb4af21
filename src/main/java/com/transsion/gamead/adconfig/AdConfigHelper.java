/*
 * Reads the ad SDK's privacy switch from the app's manifest meta-data through the application
 * context that CoreUtil holds.
 */
package com.transsion.gamead.adconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.transsion.core.CoreUtil;

public final class AdConfigHelper {
    private AdConfigHelper() {
    }

    /**
     * The privacy switch: the app's manifest meta-data com.transsion.gamead.OPEN_PRIVACY; off when
     * it is missing or false.
     */
    public static boolean isOpenPrivacy() {
        try {
            // CoreUtil.init must have run first; with a null context this line throws instead of
            // returning false.
            Context context = CoreUtil.getContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without any meta-data yields a null bundle, which also reads as off.
            return metaData != null && metaData.getBoolean("com.transsion.gamead.OPEN_PRIVACY");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
