/*
 * Reacts to the billing service connecting by querying subscription purchases, blocking until they
 * arrive, then disconnecting and telling the host's acknowledge callback which premium state to
 * show. Every failure path ends in applyPremiumState: setup not OK, client not ready, query
 * timeout or error, non-zero result, or an empty list. Only a first purchase whose purchaseState
 * is not 4 leads to refresh instead. The callback is read from the host each time it is needed,
 * and it must be a PremiumIntroController.
 */
package app.billing.flow;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.vendor.billing.internal.Logger;
import app.vendor.billing.client.BillingClientImpl;
import app.vendor.billing.client.BillingResult;
import app.vendor.billing.client.BillingClientStateListener;
import app.vendor.billing.client.BillingResponseCode;
import app.vendor.billing.client.QueryPurchasesCallable;
import app.vendor.billing.client.Purchase;
import app.premium.ui.PremiumIntroController;

public class PurchaseQueryListener implements BillingClientStateListener {

    public final BillingManager host;

    public PurchaseQueryListener(BillingManager billingManager) {
        host = billingManager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // response code 0 means the service is ready to use
        final boolean isServiceOk = billingResult.responseCode == 0;
        if (isServiceOk) {
            // host.billingClient must be a BillingClientImpl, otherwise this cast throws
            // ClassCastException.
            BillingClientImpl bClient = (BillingClientImpl) host.billingClient;
            Purchase.PurchasesResult purchases;
            if (!bClient.isReady()) {
                purchases = new Purchase.PurchasesResult(
                        BillingResponseCode.SERVICE_DISCONNECTED, null);
            } else {
                String str = "subs";
                if (TextUtils.isEmpty(str)) {
                    Logger.warn("BillingClient", "Please provide a valid SKU type.");
                    purchases = new Purchase.PurchasesResult(
                            BillingResponseCode.DEVELOPER_ERROR, null);
                } else {
                    // Runs the query on the client's executor and blocks this callback for up to
                    // 5000 ms. A timeout or cancellation maps to SERVICE_TIMEOUT and any other
                    // exception to ERROR, so purchases always holds a result afterwards.
                    Future<?> task = bClient.executeAsync(
                            new QueryPurchasesCallable(bClient, str),
                            5000L, null);
                    try {
                        purchases = (Purchase.PurchasesResult) task.get(5000L,
                                TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException e) {
                        purchases = new Purchase.PurchasesResult(
                                BillingResponseCode.SERVICE_TIMEOUT, null);
                    } catch (Exception e) {
                        purchases = new Purchase.PurchasesResult(
                                BillingResponseCode.ERROR, null);
                    }
                }
            }
            // Disconnects after the single query whatever its outcome; the result is already held
            // in purchases, so it stays readable below.
            host.disconnect();

            BillingResult resultData = purchases.billingResult;
            final boolean handled;
            if (resultData.responseCode == 0) {
                List<Purchase> purchasesList = purchases.purchasesList;
                if (purchasesList != null && purchasesList.size() > 0) {
                    // Only the first purchase in the list is inspected; any others are ignored.
                    Purchase purchaseInfo = (Purchase) purchasesList.get(0);
                    JSONObject object = purchaseInfo.json;
                    final int state;
                    // A missing purchaseState defaults to 1. For example, purchaseState 4 gives
                    // state 2 and applyPremiumState, while purchaseState 1 or an absent field
                    // gives state 1 and refresh.
                    if (object.optInt("purchaseState", 1) == 4) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                    if (state == 1) {
                        BillingManager manager = host;
                        AcknowledgeCallback ac = manager.acknowledgeCallback;
                        if (ac != null) {
                            ((PremiumIntroController) ac).refresh();
                        }
                    } else {
                        AcknowledgeCallback ac = host.acknowledgeCallback;
                        if (ac != null) {
                            ((PremiumIntroController) ac).applyPremiumState();
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
            // A non-zero response code, or a null or empty purchase list, falls back to
            // applyPremiumState.
            if (!handled) {
                AcknowledgeCallback ac = host.acknowledgeCallback;
                if (ac != null) {
                    ((PremiumIntroController) ac).applyPremiumState();
                }
            }
        } else {
            AcknowledgeCallback ac = host.acknowledgeCallback;
            if (ac != null) {
                ((PremiumIntroController) ac).applyPremiumState();
            }
        }
    }

    /**
     * When the connection drops, the premium state is applied at once without any query.
     */
    @Override
    public void onBillingServiceDisconnected() {
        BillingManager.log(host, "disconnect with GP Service");
        AcknowledgeCallback ac = host.acknowledgeCallback;

        if (ac != null) {
            ((PremiumIntroController) ac).applyPremiumState();
        }
    }
}
