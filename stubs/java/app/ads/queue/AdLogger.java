// Stand-in for the AppLovin SDK's internal logger (not rebuilt here): writes a warning to the Android log.
package app.ads.queue;

import android.util.Log;

public class AdLogger {
    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
