/*
 * Runs MainActivity against a billing stub whose owned purchases come from a static list. It
 * checks how the query at launch sets paid status and the premium features: nothing owned, or only
 * a pending purchase with purchaseState 4, clears them. An owned purchase with state 0 turns them
 * on. waitFor polls because the stub answers from a background thread. premiumPagesOpened drains
 * the started-activity queue, so each call counts only pages started since the previous call.
 */
package app.billing.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.MainActivity;
import com.dalrizo.bankshooter.activity.VerticalPremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import app.display.DeviceUtils;
import app.overlay.StoreReset;
import app.remoteconfig.RemoteConfigManager;
import app.vendor.billing.client.BillingClientImpl;
import app.vendor.billing.client.Purchase;

/** The main screen's billing: the owned-subscription query on start, the price tip, the try-premium purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseQueryListenerTest {

    AssistantApplication app;

    @Before
    public void setUp() throws Exception {
        app = AssistantApplication.instance;
        // Clears the stored settings, the config singleton and the static owned list, all of which
        // persist between tests.
        StoreReset.clear();
        RemoteConfigManager.instance = null;
        BillingClientImpl.ownedPurchases.clear();
    }

    MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lets the billing stand-in's background thread answer, running what it posts to the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 10 ms, about 15 s, with the main looper run each round to deliver
        // what the stub posted.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    int premiumPagesOpened() {
        int count = 0;
        // getNextStartedActivity removes each intent it returns, so counting also empties the
        // queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(VerticalPremiumActivity.class.getName())) count++;
        }
        return count;
    }

    @Test
    public void nothingOwnedTurnsFeaturesOffAndOpensPremiumPageOnce() {
        DeviceUtils.putBooleanSetting("pay_status", true);
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        DeviceUtils.putBooleanSetting("bank_shot", true);
        DeviceUtils.setGuidelineStyle("thick");
        launch();
        assertFalse(DeviceUtils.isPaid());
        assertFalse(DeviceUtils.isLengthenTrackline());
        assertFalse(DeviceUtils.isBankShot());
        assertEquals("thin", DeviceUtils.getGuidelineStyle());
        assertFalse(app.getRemoteConfig().premium);
        assertEquals(1, premiumPagesOpened());
        launch();
        // The premium page opens once: a second launch with still nothing owned starts none.
        assertEquals(0, premiumPagesOpened());
    }

    @Test
    public void ownedPurchaseTurnsFeaturesOn() throws Exception {
        BillingClientImpl.ownedPurchases.add(new Purchase(
                "{\"productId\":\"annually\",\"purchaseState\":0,\"purchaseToken\":\"t1\",\"acknowledged\":true}"));
        launch();
        assertTrue(DeviceUtils.isPaid());
        assertTrue(DeviceUtils.isLengthenTrackline());
        assertTrue(DeviceUtils.isBankShot());
        assertEquals("thick", DeviceUtils.getGuidelineStyle());
        assertTrue(app.getRemoteConfig().premium);
        assertEquals(0, premiumPagesOpened());
    }

    @Test
    public void pendingPurchaseIsNotOwned() throws Exception {
        BillingClientImpl.ownedPurchases.add(new Purchase(
                "{\"productId\":\"annually\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}"));
        launch();
        assertFalse(DeviceUtils.isPaid());
        assertEquals(1, premiumPagesOpened());
    }

    @Test
    public void priceReachesTheTip() throws Exception {
        MainActivity main = launch();
        TextView tip = main.findViewById(R.id.payment_description);
        // The tip only changes after the stub's price arrives, hence the wait rather than a direct
        // check.
        waitFor(() -> tip.getText().toString().equals("Premium: $14.99 per year, cancel anytime."));
    }

    @Test
    public void tryPremiumEndsUnpaid() throws Exception {
        MainActivity main = launch();
        // Drains the intents from launch, so the next started activity is the purchase screen.
        premiumPagesOpened();
        main.findViewById(R.id.bottom_tv).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        // Creating the proxy billing activity lets the stub finish the purchase flow, which here
        // ends in a subscribe_failed event.
        Robolectric.buildActivity(ProxyBillingActivity.class, buy).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.startsWith("subscribe_failed")));
        assertFalse(DeviceUtils.isPaid());
        // A failed purchase neither marks the user paid nor opens another page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
