/*
 * Reports rewarded-ad lifecycle events to EventTracker, tagging each with the source string given
 * at construction. Each callback builds a fresh attribute map and logs one named event. Load and
 * init failures also carry the code and message, and openings carry a counter persisted through
 * DeviceUtils settings. Closing an ad logs nothing.
 */
package ad.mediation.adapter;

import app.tracking.EventTracker;
import app.display.DeviceUtils;

import java.util.HashMap;

public class RewardAdReporter implements AdEventListener {
    /**
     * Sent as the "source" attribute on every event. The constructor stores whatever is passed,
     * including null.
     */
    public String source = "";

    public RewardAdReporter(String source) {
        this.source = source;
    }

    @Override
    public void onInitSucceeded() {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("source", source);
        EventTracker.logEvent("init_succeed", attr);
    }

    @Override
    public void onAdLoadFailed(int code, String error) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("source", source);
        attr.put("code", code);
        attr.put("message", error);
        EventTracker.logEvent("areward_ad_load_failed", attr);
    }

    @Override
    public void onInitFailed(int code, String error) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("code", code);
        attr.put("message", error);
        attr.put("source", source);
        EventTracker.logEvent("init_failed", attr);
    }

    @Override
    public void onRewardEarned() {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("source", source);
        EventTracker.logEvent("reward_ad_earned_reward", attr);
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded() {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("source", source);
        EventTracker.logEvent("reward_ad_loaded", attr);
    }

    @Override
    public void onAdOpened() {
        // Bump the report counter (the view count is MainActivity's); the event carries it.
        int count = DeviceUtils.getIntSetting("rewarded_video_report_count", 0);
        DeviceUtils.putIntSetting("rewarded_video_report_count", count + 1);
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("source", source);
        // The count is read back from the setting after the write rather than taken from count +
        // 1. With no stored value the default is 0, so the first opening stores 1, and the event
        // carries whatever the setting returns after that write.
        attr.put("count", DeviceUtils.getIntSetting("rewarded_video_report_count", 0));
        EventTracker.logEvent("reward_ad_opened", attr);
    }
}
