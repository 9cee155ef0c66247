/*
 * Callbacks that an ad network adapter fires to each registered listener during initialization,
 * loading and display.
 */
package ad.mediation.adapter;

public interface AdEventListener {
    void onAdLoaded();
    void onInitFailed(int code, String message);
    void onAdLoadFailed(int code, String message);
    void onAdOpened();
    void onRewardEarned();
    void onAdClosed();
    void onInitSucceeded();
}
