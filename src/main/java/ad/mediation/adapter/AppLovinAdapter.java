/*
 * Adapts the AppLovin SDK's incentivized interstitial to NetworkAdapter, forwarding SDK callbacks
 * to every listener in the inherited set. initialize starts the SDK, and its callback sets the
 * initialized flag, notifies listeners and calls loadAd. If initializeSdk itself throws, listeners
 * get onInitFailed with code -1. loadAd builds a new interstitial and preloads it whatever the
 * initialized flag says, and its load callback stores the received ad and sets adReady. showAd
 * needs a stored ad and the SDK's own readiness check, then attaches reward, playback and display
 * listeners and shows the ad.
 */
package ad.mediation.adapter;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinAdapter extends NetworkAdapter {
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public AtomicBoolean adReady = new AtomicBoolean(false);
    /**
     * Kept only as a sign that the last preload succeeded; showAd requires it to be non-null.
     */
    public AppLovinAd loadedAd = null;
    /**
     * Replaced on every loadAd, so a show always targets the most recent preload.
     */
    public AppLovinIncentivizedInterstitial interstitial = null;

    public AppLovinAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadAd() {
        // Each call creates a new interstitial and replaces the reference to the earlier one.
        interstitial = AppLovinIncentivizedInterstitial.create(context);
        adReady.set(false);
        interstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                adReady.set(true);
                loadedAd = appLovinAd;
                for (AdEventListener listener : listeners) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void failedToReceiveAd(int i) {
                adReady.set(false);
                // Clearing the ad makes showAd do nothing until a later preload succeeds. The SDK
                // error code is passed on with an empty message.
                loadedAd = null;
                for (AdEventListener listener : listeners) {
                    listener.onAdLoadFailed(i, "");
                }
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return this.initialized.get();
    }

    @Override
    public void initialize() {
        try {
            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    initialized.set(true);
                    for (AdEventListener listener : listeners) {
                        listener.onInitSucceeded();
                    }
                    loadAd();
                }
            });
        } catch (Exception e) {
            for (AdEventListener listener : listeners) {
                listener.onInitFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public void showAd() {
        // Both checks must pass: loadedAd is set by the preload callback, and the SDK confirms the
        // interstitial can display. Otherwise nothing is shown and listeners get no event; adReady
        // is not consulted here.
        if (loadedAd != null && interstitial.isAdReadyToDisplay()) {
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    for (AdEventListener listener : listeners) {
                        listener.onRewardEarned();
                    }
                }
                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                }
                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                }
                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                }
                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                }
            };
            AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
                // Playback progress is not forwarded; opened and closed events come from the
                // display listener below.
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                }
                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                }
            };
            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    for (AdEventListener listener : listeners) {
                        listener.onAdOpened();
                    }
                }
                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    for (AdEventListener listener : listeners) {
                        listener.onAdClosed();
                    }
                }
            };
            // A shown ad is used up.
            adReady.set(false);
            // loadedAd stays set after showing, so whether a second show goes ahead depends on the
            // SDK's isAdReadyToDisplay check.
            interstitial.show(context, rewardListener, videoPlaybackListener, displayListener);
        }
    }

    @Override
    public boolean isAdReady() {
        return adReady.get();
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }
}
