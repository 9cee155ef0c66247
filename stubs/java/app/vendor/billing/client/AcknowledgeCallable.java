// Stand-in for the store billing client (no store on this host): acknowledging marks an owned purchase acknowledged.
package app.vendor.billing.client;

import java.util.concurrent.Callable;

public class AcknowledgeCallable implements Callable<Void> {
    public final BillingClientImpl client;
    public final AcknowledgeParams params;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeCallable(BillingClientImpl client, AcknowledgeParams params, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        BillingResult result = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : BillingClientImpl.ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.json.put("acknowledged", true);
                result = BillingResponseCode.OK;
            }
        }
        BillingResult answer = result;
        client.mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
        return null;
    }
}
