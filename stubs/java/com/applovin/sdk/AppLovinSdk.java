// Stand-in for the AppLovin SDK entry point (not rebuilt here): initialising reports ready later on
// the main thread; a test sets failInitialization to make it throw instead.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public static boolean failInitialization = false;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        if (failInitialization) {
            throw new IllegalStateException("AppLovin SDK failed to initialize");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
