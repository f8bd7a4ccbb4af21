/*
 * Uses ContentProvider start-up to initialize tracking automatically when the app's manifest
 * meta-data sets com.transsion.game.analytics.ENABLE to true. Providers are created before
 * Application.onCreate, so tracking starts early. The data methods only return null or 0, so the
 * provider serves purely as an initialization hook.
 */
package com.transsion.game.analytics;

import log.TrackLogger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class TrackInstallerProvider extends ContentProvider {
    @Override
    public final boolean onCreate() {
        try {
            Bundle metaData = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Missing meta-data, a false or absent flag, or a failed lookup all skip
            // initialization.
            if (metaData == null) return false;
            if (!metaData.getBoolean("com.transsion.game.analytics.ENABLE")) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        TrackLogger.log("Init track sdk auto.");
        // Tracker is configured only from the provider's context.
        Tracker.init(new Tracker.Config(getContext()));
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
