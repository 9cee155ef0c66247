// Stand-in for the AppLovin SDK's rewarded (incentivized) interstitial (not rebuilt here): preload
// delivers an ad, and showing it plays displayed, playback, reward and hidden, each reported later
// on the main thread; a test sets failLoad to have preloads find no ad.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    public static boolean failLoad = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    public AppLovinAd ad = null;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        handler.post(() -> {
            if (failLoad) {
                listener.failedToReceiveAd(1);
                return;
            }
            ad = new AppLovinAd();
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        if (ad == null) {
            return;
        }
        final AppLovinAd shown = ad;
        ad = null;
        handler.post(() -> displayListener.adDisplayed(shown));
        handler.post(() -> playbackListener.videoPlaybackBegan(shown));
        handler.post(() -> playbackListener.videoPlaybackEnded(shown, 100.0, true));
        handler.post(() -> rewardListener.userRewardVerified(shown, new HashMap<>()));
        handler.post(() -> displayListener.adHidden(shown));
    }
}
