// Stands in for the Bugly crash-reporting SDK (its server can't be had): a caught throwable is
// logged to Logcat instead of being posted.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable thr) {
        Log.e("CrashReport", "caught exception", thr);
    }
}
