/*
 * Tests the main screen in its paid and unpaid states and the start button's flow: the free first
 * try, reward videos, the network wait and the "not found" dialog. setUp clears stored settings,
 * the config singleton and owned purchases, switches off the AppLovin failure flags, gives
 * IntentHolder an empty intent, allows overlays and marks remote config as loaded. Tests flip
 * these before or after launch. launch starts MainActivity and idles half a second. start taps the
 * start button and returns the newest dialog, whose buttons buttons and tap find by their text.
 */
package com.dalrizo.bankshooter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.display.DeviceUtils;
import app.overlay.StoreReset;
import app.permission.IntentHolder;
import app.remoteconfig.RemoteConfigManager;
import app.ui.dialog.RatingDialog;
import app.vendor.billing.client.BillingClientImpl;
import app.vendor.billing.client.Purchase;
import app.ui.dialog2.AppDialog;
import app.ui.progress.ProgressCircleView;
import app.ui.progress.ViewIds;
import app.widget.progress.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AssistantApplication app;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AssistantApplication.instance;
        StoreReset.clear();
        RemoteConfigManager.instance = null;
        BillingClientImpl.ownedPurchases.clear();
        // the premium page's one-time opening after the purchase query is the billing issue's
        DeviceUtils.putBooleanSetting("fire_premium_intro", true);
        AppLovinSdk.failInitialization = false;
        AppLovinIncentivizedInterstitial.failLoad = false;
        IntentHolder.INSTANCE.intent = new Intent();
        ShadowSettings.setCanDrawOverlays(true);
        app.getRemoteConfig().remoteConfigLoaded = true;
    }

    void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second lets tasks that the launch posted with a delay run.
        idle(Duration.ofMillis(500));
    }

    void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    String text(int id) {
        return main.getString(id);
    }

    /** Taps the start button and returns the dialog it opened. */
    android.app.Dialog start() {
        main.findViewById(R.id.start_game_btn).performClick();
        idle(Duration.ofMillis(100));
        return ShadowDialog.getLatestDialog();
    }

    static List<String> buttons(AppDialog dialog) {
        List<String> texts = new ArrayList<>();
        // Only Button children of the card are collected, in child order. Other views in the card
        // are skipped.
        for (int i = 0; i < dialog.card.getChildCount(); i++) {
            View child = dialog.card.getChildAt(i);
            if (child instanceof Button) texts.add(((Button) child).getText().toString());
        }
        return texts;
    }

    static void tap(AppDialog dialog, String text) {
        for (int i = 0; i < dialog.card.getChildCount(); i++) {
            View child = dialog.card.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                child.performClick();
                return;
            }
        }
        // The error names the missing text, so a renamed button fails with a clear message.
        throw new AssertionError("no button " + text);
    }

    @Test
    public void unpaidScreenOffersPremium() {
        launch();
        assertFalse(app.getRemoteConfig().premium);
        assertEquals(View.VISIBLE, main.bottomButton.getVisibility());
        assertEquals(RemoteConfigManager.getInstance().configClient.getString("premium_button_text"),
                main.bottomButton.getText().toString());
        assertEquals(View.VISIBLE, main.paymentDescription.getVisibility());
        SwitchButton switchButton = main.findViewById(R.id.switch_button);
        assertFalse(switchButton.isChecked());
        assertTrue(switchButton.isEnabled());
        // the switch turned on by an unpaid user opens the premium page
        switchButton.performClick();
        assertEquals(VerticalPremiumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidScreenLocksSwitchAndAsksForRating() throws Exception {
        // Paid is set both in storage and as an owned, acknowledged purchase before launch.
        DeviceUtils.putBooleanSetting("pay_status", true);
        BillingClientImpl.ownedPurchases.add(new Purchase(
                "{\"productId\":\"annually\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}"));
        launch();
        assertTrue(app.getRemoteConfig().premium);
        assertEquals(View.GONE, main.bottomButton.getVisibility());
        assertEquals(View.GONE, main.paymentDescription.getVisibility());
        SwitchButton switchButton = main.findViewById(R.id.switch_button);
        assertTrue(switchButton.isChecked());
        assertFalse(switchButton.isEnabled());
        // a paid user's first launch shows the rating dialog, the next one doesn't
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // The launch count is stored, and after this first launch it reads 1.
        assertEquals(1, DeviceUtils.getIntSetting("launch_count", 0));
    }

    @Test
    public void firstTryGrantsRewardThenGameNotFound() {
        launch();
        AppDialog dialog = (AppDialog) start();
        assertEquals(text(R.string.enable_feature_title), dialog.params.title.toString());
        // The second button's label is try_for with 15 filled in.
        String tryFor = String.format(text(R.string.try_for), 15);
        assertEquals(List.of(text(R.string.try_premium), tryFor), buttons(dialog));
        // Opening the dialog on the first try already grants one reward and clears first_free,
        // before any button is tapped.
        assertTrue(app.getRemoteConfig().rewardGranted);
        assertEquals(1, app.getRewardBalance());
        assertFalse(DeviceUtils.getBooleanSetting("first_free", true));

        tap(dialog, tryFor);
        idle(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // the game isn't installed here: the "not found" dialog links to the store
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.app_not_found), shadowOf(notFound).getMessage().toString());
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        Intent store = shadowOf(main).getNextStartedActivity();
        // The link names the game's package, which isn't installed here, so the store opens on it.
        assertEquals("market://details?id=com.miniclip.eightballpool", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(notFound.isShowing());
    }

    @Test
    public void runningRewardOffersContinue() {
        // Clearing first_free skips the free try, so the dialog follows the reward state alone.
        DeviceUtils.putBooleanSetting("first_free", false);
        launch();
        // With a reward running, the second button becomes continue and the message reports the 15
        // minutes.
        app.getRemoteConfig().setRewardState(true);
        AppDialog dialog = (AppDialog) start();
        assertEquals(String.format(text(R.string.ad_rewarded_remind), 15), dialog.params.message.toString());
        assertEquals(List.of(text(R.string.try_premium), text(R.string.btn_continue)), buttons(dialog));
        tap(dialog, text(R.string.try_premium));
        assertEquals(VerticalPremiumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Starting the premium page from this dialog sets returnedFromPremium.
        assertTrue(main.returnedFromPremium);
    }

    @Test
    public void spentQuotaOnlyToasts() {
        DeviceUtils.putBooleanSetting("first_free", false);
        launch();
        // Adding 4 uses up the default reward_ad_quota of 4. Watching therefore only toasts, and
        // the balance stays at 4.
        app.addReward(4);
        AppDialog dialog = (AppDialog) start();
        assertEquals(List.of(text(R.string.try_premium), text(R.string.ad_watch_a_video)), buttons(dialog));
        tap(dialog, text(R.string.ad_watch_a_video));
        idle(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedCustomToast(text(R.string.out_of_reward), R.id.toast_tv));
        assertEquals(4, app.getRewardBalance());
    }

    @Test
    public void watchVideoCompletesThroughProgressDialog() {
        DeviceUtils.putBooleanSetting("first_free", false);
        // The video never loads, so the progress dialog runs its whole course.
        AppLovinIncentivizedInterstitial.failLoad = true;
        launch();
        AppDialog dialog = (AppDialog) start();
        tap(dialog, text(R.string.ad_watch_a_video));
        // 300 ms is enough for the choice dialog to close and the loading dialog to open.
        idle(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        LoadingDialog loading = main.adLoadingDialog;
        assertTrue(loading.isShowing());
        assertEquals(text(R.string.loading_ad_video),
                ((TextView) loading.dialog.findViewById(ViewIds.label)).getText().toString());
        idle(Duration.ofSeconds(50));
        // Progress is 50 after 50 seconds, one unit per second, and no reward has been granted
        // yet.
        assertEquals(50, ((ProgressCircleView) loading.progressSink).progress);
        assertFalse(app.getRemoteConfig().rewardGranted);
        // After 101 seconds in all, progress has passed 100 and the dialog has closed. The test
        // expects one reward even though the video failed to load.
        idle(Duration.ofSeconds(51));
        assertFalse(loading.isShowing());
        assertTrue(app.getRemoteConfig().rewardGranted);
        assertEquals(1, app.getRewardBalance());
        // the reward leads on to the continue dialog
        AppDialog next = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of(text(R.string.try_premium), text(R.string.btn_continue)), buttons(next));
    }

    @Test
    public void waitingDialogGivesUpAfterThirtySeconds() {
        // When the SDK fails to start, tapping start shows the network-wait dialog.
        AppLovinSdk.failInitialization = true;
        launch();
        start();
        LoadingDialog waiting = main.networkWaitDialog;
        assertTrue(waiting.isShowing());
        assertEquals(text(R.string.waiting_network),
                ((TextView) waiting.dialog.findViewById(ViewIds.label)).getText().toString());
        // The dialog still shows at 29 seconds and has closed with the time_invalid toast by 31,
        // so it gives up between the two.
        idle(Duration.ofSeconds(29));
        assertTrue(waiting.isShowing());
        idle(Duration.ofSeconds(2));
        assertFalse(waiting.isShowing());
        assertTrue(ShadowToast.showedCustomToast(text(R.string.time_invalid), R.id.toast_tv));
    }

    @Test
    public void waitingDialogWithoutRewardVideoLeadsOnOnceServerTimeIsReady() throws Exception {
        // With reward videos off, the dialog that follows offers only try_premium.
        RemoteConfigManager.getInstance().configClient.defaults.put("support_reward_video", false);
        launch();
        // The flag is cleared after launch so that start has to wait in the network dialog.
        app.getRemoteConfig().remoteConfigLoaded = false; // no server time yet
        start();
        LoadingDialog waiting = main.networkWaitDialog;
        assertTrue(waiting.isShowing());
        app.getRemoteConfig().remoteConfigLoaded = true;
        // Once the flag is set again, the wait dialog closes within three seconds and the next
        // dialog opens.
        idle(Duration.ofSeconds(3));
        assertFalse(waiting.isShowing());
        assertEquals(List.of(text(R.string.try_premium)), buttons((AppDialog) ShadowDialog.getLatestDialog()));
    }
}
