/*
 * Drives MainActivity's rewarded-ad flow under Robolectric for both engines. The engine is picked
 * through the remote-config default "ads_engine" before the activity is built. Tests open the
 * reward dialog with showRewardOrWaitDialog and press its buttons by label with click. They then
 * advance the main looper's clock with idle, so that reward expiry, retry windows and load
 * timeouts fire. Results are read from shared state: the application's reward flag and balance,
 * DeviceUtils settings, the latest toast, and counts of "EventTracker" log lines.
 */
package ad.mediation.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.MainActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.BaseCallback;
import app.display.DeviceUtils;
import app.remoteconfig.RemoteConfigManager;
import app.state.observer.SettingsState;
import app.ui.dialog2.AppDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRewardedAdTest {

    @Before
    public void reset() {
        // Nulling the singletons makes the next getInstance build them anew, so defaults put by
        // start are the ones read.
        BaseCallback.instance = null;
        RemoteConfigManager.instance = null;
        AppLovinSdk.failInitialization = false;
        // The stub failure switches are static and outlive a test, so every test begins with loads
        // and initialisation succeeding.
        RewardedAd.failLoad = false;
        AppLovinIncentivizedInterstitial.failLoad = false;
        // Clears paid status, the free try, the aim line and the view counter, which the
        // assertions read as starting values.
        DeviceUtils.putBooleanSetting("pay_status", false);
        DeviceUtils.putBooleanSetting("first_free", false);
        DeviceUtils.putBooleanSetting("lengthen_trackline", false);
        DeviceUtils.putIntSetting("rewarded_video_view_count", 0);
    }

    @Test
    public void adMobWatchedAdsEachGrantRewardAndCountView() throws Exception {
        watchedAdsEachGrantRewardAndCountView("ADMOB");
    }

    @Test
    public void appLovinWatchedAdsEachGrantRewardAndCountView() throws Exception {
        watchedAdsEachGrantRewardAndCountView("APPLOVIN");
    }

    @Test
    public void serverFileChoosesAdMobOnTheNextStart() throws Exception {
        Files.write(new File(AssistantApplication.instance.getFilesDir(), "remote_config.json").toPath(),
                "{\"ads_engine\": \"ADMOB\"}".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup(); // this run fetches and activates
        // Polls at most 1250 times with 20 ms sleeps, about 25 s, idling between sleeps so
        // callbacks posted by the fetch can run.
        for (int i = 0; !AssistantApplication.instance.isServerTimeReady(); i++) {
            assertTrue("fetch timed out", i < 1250);
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        // The fetched value only takes effect at the next start, so this run still uses the
        // AppLovin adapter.
        assertTrue(AssistantApplication.instance.getCallback() instanceof AppLovinAdapter);

        // a new process: the config client and the ad adapter are built again
        BaseCallback.instance = null;
        RemoteConfigManager.instance = null;
        // Dropping the adapter forces the next setup to build one from the now active config.
        AssistantApplication.instance.setCallback(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AssistantApplication.instance.getCallback() instanceof AdMobAdapter);
    }

    @Test
    public void adMobLoadingDialogEndsInRewardWhenNoAdComes() throws Exception {
        loadingDialogEndsInRewardWhenNoAdComes("ADMOB");
    }

    @Test
    public void appLovinLoadingDialogEndsInRewardWhenNoAdComes() throws Exception {
        loadingDialogEndsInRewardWhenNoAdComes("APPLOVIN");
    }

    @Test
    public void initFailureRetriesInitialisationAtMostThreeTimesInFiveMinutes() throws Exception {
        // Only the AppLovin adapter reports an initialisation failure.
        AppLovinSdk.failInitialization = true;
        MainActivity activity = start("APPLOVIN"); // first failure
        idle(Duration.ofSeconds(5));
        // Four events: the first failure plus three retries, the most allowed inside one window.
        assertEquals(4, loggedEvents("init_failed")); // and three retries inside the window

        // 300001 ms is one past five minutes, moving the window start far enough back that the
        // next failure opens a new window.
        activity.retryWindowStart -= 300001; // the window is wall-clock time; let it pass
        NetworkAdapter adapter = AssistantApplication.instance.getCallback();
        adapter.initialize();
        AppLovinSdk.failInitialization = false; // the SDK comes back before the retry
        idle(Duration.ofSeconds(1));
        // The direct initialize fails once more, making five; the retry after it meets the
        // recovered stub and succeeds.
        assertEquals(5, loggedEvents("init_failed"));
        assertTrue(adapter.isInitialized());
        assertTrue(adapter.isAdReady());
    }

    @Test
    public void adMobShowsOnlyALoadedAdOnce() throws Exception {
        NetworkAdapter adapter = shownAdIsUsedUpAndReplacedAdNotReady("ADMOB");
        adapter.showAd(); // the load failed: no ad, nothing happens
        idle(Duration.ZERO);
        // The count stays at the one reward from the first ad, so the failed replacement granted
        // nothing.
        assertEquals(1, loggedEvents("reward_ad_earned_reward"));
    }

    @Test
    public void appLovinShowsOnlyALoadedAdOnce() throws Exception {
        shownAdIsUsedUpAndReplacedAdNotReady("APPLOVIN");
    }

    @Test
    public void rewardReachingQuotaRemindsThenExpiresIntoOutOfReward() throws Exception {
        DeviceUtils.putBooleanSetting("first_free", true);
        // A quota of 1 means the single free grant already uses up all rewards.
        RemoteConfigManager.getInstance().configClient.defaults.put("reward_ad_quota", 1);
        MainActivity activity = start("APPLOVIN");
        activity.showRewardOrWaitDialog(); // the first free try grants the reward at once, reaching the quota
        click(String.format(activity.getString(R.string.try_for), 15));
        SettingsState state = AssistantApplication.instance.getRemoteConfig();

        // At 13 minutes into the 15-minute reward, a reminder reports 2 minutes left.
        idle(Duration.ofMinutes(13));
        assertEquals(String.format(activity.getString(R.string.ad_timeout_remind), 2), latestToast());
        assertTrue(state.rewardGranted);

        // Two more minutes reach 15, so the reward expires and the aim line is switched off and
        // closed.
        idle(Duration.ofMinutes(2));
        assertFalse(state.rewardGranted);
        assertFalse(DeviceUtils.getBooleanSetting("lengthen_trackline", true));
        assertFalse(state.assistLineOpen);

        activity.showRewardOrWaitDialog();
        click(activity.getString(R.string.ad_watch_a_video));
        // With the quota used, asking for a video gives the out_of_reward toast instead of an ad.
        assertEquals(activity.getString(R.string.out_of_reward), latestToast());
    }

    private void watchedAdsEachGrantRewardAndCountView(String engine) throws Exception {
        MainActivity activity = start(engine);
        assertTrue(AssistantApplication.instance.getCallback().isAdReady());
        // A second pass proves that a new ad loaded after the first one closed.
        for (int watched = 1; watched <= 2; watched++) { // the next ad loads when one closes
            activity.showRewardOrWaitDialog();
            click(activity.getString(R.string.ad_watch_a_video));
            // 200 ms lets the show, reward and close callbacks run.
            idle(Duration.ofMillis(200));

            assertRewarded(watched);
            assertEquals(watched, DeviceUtils.getIntSetting("rewarded_video_view_count", 0));
            assertEquals(watched, loggedEvents("reward_ad_earned_reward"));
            click(activity.getString(R.string.btn_continue)); // the dialog the closed ad brings
            // Letting the reward expire returns the dialog to offering a video on the next pass.
            idle(Duration.ofMinutes(15)); // the reward runs out
        }
    }

    /**
     * Returns the adapter after leaving a failed replacement load, so a caller can try showAd with
     * no ad loaded.
     */
    private NetworkAdapter shownAdIsUsedUpAndReplacedAdNotReady(String engine) throws Exception {
        start(engine);
        NetworkAdapter adapter = AssistantApplication.instance.getCallback();
        adapter.showAd();
        assertFalse(adapter.isAdReady()); // the shown ad is used up
        idle(Duration.ZERO); // it closes, and the main screen loads the next
        assertRewarded(1);
        assertTrue(adapter.isAdReady());
        // Both stubs are set to fail, so the replacement load fails whichever engine is running.
        RewardedAd.failLoad = true;
        AppLovinIncentivizedInterstitial.failLoad = true;
        adapter.loadAd();
        assertFalse(adapter.isAdReady()); // replaced, not loaded yet
        idle(Duration.ZERO);
        return adapter;
    }

    private void loadingDialogEndsInRewardWhenNoAdComes(String engine) throws Exception {
        // Every load fails, so no ad ever arrives and only the loading dialog's timeout can end
        // the wait.
        RewardedAd.failLoad = true;
        AppLovinIncentivizedInterstitial.failLoad = true;
        MainActivity activity = start(engine);
        activity.showRewardOrWaitDialog();
        click(activity.getString(R.string.ad_watch_a_video));
        idle(Duration.ofMillis(200));
        assertTrue(activity.adLoadingDialog.isShowing());
        assertFalse(AssistantApplication.instance.getRemoteConfig().rewardGranted);

        // After 100 s the dialog has given up and granted the reward anyway. No video played, so
        // the view count stays 0.
        idle(Duration.ofSeconds(100));
        assertFalse(activity.adLoadingDialog.isShowing());
        assertRewarded(1);
        assertEquals(0, DeviceUtils.getIntSetting("rewarded_video_view_count", 0));
    }

    private MainActivity start(String engine) throws Exception {
        // The default has to be in place before the activity is built, because the adapter is
        // chosen during setup.
        RemoteConfigManager.getInstance().configClient.defaults.put("ads_engine", engine);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AssistantApplication.instance.getRemoteConfig().remoteConfigLoaded = true; // as after the first fetch
        idle(Duration.ZERO);
        return activity;
    }

    private static void assertRewarded(long balance) {
        assertTrue(AssistantApplication.instance.getRemoteConfig().rewardGranted);
        assertEquals(balance, AssistantApplication.instance.getRewardBalance());
        assertTrue(DeviceUtils.getBooleanSetting("lengthen_trackline", false));
    }

    private static void idle(Duration duration) {
        // idleFor moves the looper clock forward and runs every message due within that span; ZERO
        // runs only those already due.
        shadowOf(getMainLooper()).idleFor(duration);
    }

    private static String latestToast() {
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        return toast.getText().toString();
    }

    private static long loggedEvents(String name) {
        // Matching the name plus a space counts only that exact event, not longer names that begin
        // with it.
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(log -> log.msg.startsWith(name + " ")).count();
    }

    /**
     * Searches only the direct children of the latest AppDialog's card, and fails the test when no
     * button's text equals the label.
     */
    private static void click(String text) {
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.card.getChildCount(); i++) {
            View view = dialog.card.getChildAt(i);
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        fail("no button " + text);
    }
}
