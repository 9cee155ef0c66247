/*
 * Tests the premium page against BillingClientImpl, whose static ownedPurchases list stands for
 * what the account already owns. setUp empties the stored settings and that list and marks the
 * user unpaid. openPage launches VerticalPremiumActivity and waits until the subscription product
 * has loaded. The tests then use the subscribe button, presenter.onPurchasesUpdated, close and
 * back. They check settings.premium, the stored paid flag, the unlocked settings and whether the
 * page finishes.
 */
package app.premium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.billing.flow.PurchaseQueryListenerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.activity.VerticalPremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.display.DeviceUtils;
import app.overlay.StoreReset;
import app.state.observer.SettingsState;
import app.vendor.billing.client.BillingClientImpl;
import app.vendor.billing.client.BillingResponseCode;
import app.vendor.billing.client.Purchase;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    SettingsState settings;

    @Before
    public void setUp() throws Exception {
        StoreReset.clear();
        BillingClientImpl.ownedPurchases.clear();
        settings = AssistantApplication.instance.getRemoteConfig();
        settings.premium = false;
    }

    // The page connects, loads the catalogue's subscription and shows its price.
    PremiumActivity openPage() throws InterruptedException {
        PremiumActivity page = Robolectric.buildActivity(VerticalPremiumActivity.class).setup().get();
        // The product is set after the billing connection answers, so the test polls with waitFor
        // instead of reading it right away.
        waitFor(() -> page.product != null);
        return page;
    }

    @Test
    public void pageShowsTheStorePrice() throws Exception {
        PremiumActivity page = openPage();
        assertEquals("annually", page.product.json.optString("productId"));
        assertEquals("Premium: $14.99 per year, cancel anytime.", page.introView.priceText.getText().toString());
    }

    @Test
    public void subscribeEndsUnpaid() throws Exception {
        PremiumActivity page = openPage();
        page.introView.subscribeButton.performClick();
        // The subscribe tap starts the billing proxy activity, which the test then creates from
        // that same intent.
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        ProxyBillingActivity store = Robolectric.buildActivity(ProxyBillingActivity.class, buy).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The proxy finishes without a purchase, which leaves the page open and the user unpaid.
        assertTrue(store.isFinishing());
        assertFalse(page.isFinishing());
        assertFalse(settings.premium);
        assertFalse(DeviceUtils.isPaid());
    }

    @Test
    public void purchasedItemTurnsPremiumOnAndIsAcknowledged() throws Exception {
        PremiumActivity page = openPage();
        Purchase purchase = new Purchase("{\"productId\":\"annually\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"t1\",\"acknowledged\":false}");
        // The purchase is both owned and delivered through onPurchasesUpdated. The page must then
        // turn on premium, the paid flag, bank shot and the thick guideline, and finish.
        BillingClientImpl.ownedPurchases.add(purchase);
        page.presenter.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(purchase));
        assertTrue(settings.premium);
        assertTrue(DeviceUtils.isPaid());
        assertTrue(DeviceUtils.isBankShot());
        assertEquals("thick", DeviceUtils.getGuidelineStyle());
        assertTrue(page.isFinishing());
        // Acknowledgement completes later than the update, so the test polls until the purchase's
        // JSON reports acknowledged as true.
        waitFor(() -> purchase.json.optBoolean("acknowledged"));
    }

    @Test
    public void pendingPurchaseIsNotPaid() throws Exception {
        PremiumActivity page = openPage();
        // purchaseState 4 is the pending case this test is named for. It must leave premium off
        // and keep the page open.
        Purchase pending = new Purchase("{\"productId\":\"annually\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}");
        page.presenter.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(pending));
        assertFalse(settings.premium);
        assertFalse(page.isFinishing());
    }

    @Test
    public void closeResumesGameAndReleasesBilling() throws Exception {
        PremiumActivity page = openPage();
        // Pausing first shows that it is the close path that clears paused.
        settings.pause();
        page.introView.closeButton.performClick();
        assertFalse(settings.paused);
        // isReady false shows that closing ended the billing connection.
        assertFalse(((BillingClientImpl) page.presenter.billingClient).isReady());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backClosesLikeTheCloseButton() throws Exception {
        PremiumActivity page = openPage();
        settings.pause();
        // Back must give the same three results as the close button.
        page.onBackPressed();
        assertFalse(settings.paused);
        assertFalse(((BillingClientImpl) page.presenter.billingClient).isReady());
        assertTrue(page.isFinishing());
    }
}
