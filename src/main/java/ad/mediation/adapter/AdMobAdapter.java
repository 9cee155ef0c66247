/*
 * Wraps the Google Mobile Ads rewarded-ad API behind NetworkAdapter, turning its callbacks into
 * AdEventListener events for every listener in the inherited set. initialize starts the SDK and,
 * on a non-null completion status, sets the initialized flag, notifies listeners and calls loadAd
 * at once. loadAd creates a new RewardedAd, and only its load callback sets adReady to true.
 * showAd needs both a non-null ad and adReady. It clears adReady before showing, so another loadAd
 * is needed before the next show.
 */
package ad.mediation.adapter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobAdapter extends NetworkAdapter {
    /**
     * Set only by the SDK initialization callback. While it is false, loadAd does nothing, so a
     * load requested before initialization completes loads nothing and fires no event.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True only between a successful load callback and the next show or load. isAdReady reports it
     * and showAd checks it.
     */
    public AtomicBoolean adReady = new AtomicBoolean(false);
    public RewardedAd rewardedAd = null;

    public AdMobAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadAd() {
        if (isInitialized()) {
            // Each load replaces the previous ad object, so showAd uses the latest one once it loads.
            rewardedAd = new RewardedAd(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Cleared first so that a readiness flag left from an earlier ad cannot let showAd use
            // the new object while it is still loading.
            adReady.set(false);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    adReady.set(true);
                    for (AdEventListener listener : listeners) {
                        listener.onAdLoaded();
                    }
                }
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    adReady.set(false);
                    // Dropping the failed ad makes showAd return early. The SDK error code is
                    // passed on with an empty message.
                    rewardedAd = null;
                    for (AdEventListener listener : listeners) {
                        listener.onAdLoadFailed(errorCode, "");
                    }
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }

    @Override
    public boolean isInitialized() {
        return this.initialized.get();
    }

    @Override
    public void initialize() {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // A null status returns before the flag is set, so listeners get no event and no
                // ad is loaded.
                if (initializationStatus == null) {
                    return;
                }
                initialized.set(true);
                for (AdEventListener listener : listeners) {
                    listener.onInitSucceeded();
                }
                // Loading right after initialization means an ad can become ready without the
                // caller ever calling loadAd.
                loadAd();
            }
        });
    }

    @Override
    public void showAd() {
        // Showing does nothing until a load succeeds; a failure to show is ignored, so listeners
        // get no event for either.
        if (rewardedAd == null || !adReady.get()) {
            return;
        }
        RewardedAdCallback callback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                for (AdEventListener listener : listeners) {
                    listener.onAdOpened();
                }
            }
            @Override
            public void onRewardedAdClosed() {
                for (AdEventListener listener : listeners) {
                    listener.onAdClosed();
                }
            }
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                for (AdEventListener listener : listeners) {
                    listener.onRewardEarned();
                }
            }
            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
            }
        };
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException. A shown ad is used up.
        adReady.set(false);
        rewardedAd.show((Activity) context, callback);
    }

    @Override
    public boolean isAdReady() {
        return adReady.get();
    }

    @Override
    public String getNetworkName() {
        return "AdMob";
    }
}
