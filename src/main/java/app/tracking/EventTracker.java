/*
 * Routes every event to Logcat at info level under TAG, as the event name followed by the params
 * map's string form; logEvent only forwards to track.
 */
package app.tracking;

import android.util.Log;

import java.util.Map;

/**
 * Analytics facade: logs each event and its params to Logcat in place of an analytics backend.
 */
public class EventTracker {

    public static final String TAG = "EventTracker";

    public static void track(String name, Map<String, Object> params) {
        Log.i(TAG, name + " " + params);
    }

    public static void logEvent(String name, Map<String, Object> params) {
        track(name, params);
    }
}
