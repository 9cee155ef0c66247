package app.billing.flow;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.lib.billing.logging.BillingLogger;
import app.lib.billing.client.BillingClientImpl;
import app.lib.billing.client.BillingResult;
import app.lib.billing.client.PurchaseListener;
import app.lib.billing.client.BillingResponseCode;
import app.lib.billing.client.QueryPurchasesCallable;
import app.lib.billing.client.Purchase;
import app.premium.ui.PremiumIntroController;

public class PurchaseQueryListener implements PurchaseListener {

    public final BillingManager host;

    public PurchaseQueryListener(BillingManager billingManager) {
        host = billingManager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult) {
        // response code 0 means the service is ready to use
        final boolean isServiceOk = billingResult.responseCode == 0;
        if (isServiceOk) {
            BillingClientImpl bClient = (BillingClientImpl) host.billingClient;
            Purchase.PurchasesResult purchases;
            if (!bClient.isReady()) {
                purchases = new Purchase.PurchasesResult(
                        BillingResponseCode.SERVICE_DISCONNECTED, null);
            } else {
                String str = "subs";
                if (TextUtils.isEmpty(str)) {
                    BillingLogger.log("BillingClient", "Please provide a valid SKU type.");
                    purchases = new Purchase.PurchasesResult(
                            BillingResponseCode.DEVELOPER_ERROR, null);
                } else {
                    Future<?> task = bClient.submit(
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
            host.onQueryFinished();

            BillingResult resultData = purchases.billingResult;
            final boolean handled;
            if (resultData.responseCode == 0) {
                List<Purchase> purchasesList = purchases.purchasesList;
                if (purchasesList != null && purchasesList.size() > 0) {
                    Purchase purchaseInfo = (Purchase) purchasesList.get(0);
                    JSONObject object = purchaseInfo.originalJson;
                    final int state;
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

    @Override
    public void onServiceDisconnected() {
        BillingManager.logEvent(host, "disconnect with GP Service");
        AcknowledgeCallback ac = host.acknowledgeCallback;

        if (ac != null) {
            ((PremiumIntroController) ac).applyPremiumState();
        }
    }
}
