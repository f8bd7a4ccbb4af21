/*
 * Writes each tracker line to the Android info log under the fixed GameTrack tag.
 */
package log;

import android.util.Log;

/** The analytics tracker's log. */
public final class TrackLogger {
    private TrackLogger() {
    }

    public static void log(String message) {
        Log.i("GameTrack", message);
    }
}
