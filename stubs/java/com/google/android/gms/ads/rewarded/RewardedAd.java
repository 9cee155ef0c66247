// Stand-in for the Google Mobile Ads SDK's rewarded ad (not rebuilt here): a load delivers an ad,
// and showing it plays opened, reward and closed, each reported later on the main thread; a test sets
// failLoad to have loads find no ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public static boolean failLoad = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        handler.post(() -> {
            if (failLoad) {
                callback.onRewardedAdFailedToLoad(1);
                return;
            }
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            handler.post(() -> callback.onRewardedAdFailedToShow(1));
            return;
        }
        loaded = false;
        handler.post(callback::onRewardedAdOpened);
        // Here the reward always follows opening at once; the real SDK grants it only once the
        // user has watched enough of the ad.
        handler.post(() -> callback.onUserEarnedReward(new RewardItem()));
        handler.post(callback::onRewardedAdClosed);
    }
}
