// Stand-in for the Google Mobile Ads SDK's initialisation status (not rebuilt here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
