// Stand-in for the store billing client (no store on this host): the subscription-update buy request; its answer is the buy bundle.
package app.vendor.billing.client;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class UpdateBuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final BuyParams params;
    public final String sku;

    public UpdateBuyIntentCallable(BillingClientImpl client, BuyParams params, String sku) {
        this.client = client;
        this.params = params;
        this.sku = sku;
    }

    @Override
    public Bundle call() throws Exception {
        return client.buyIntent(sku, params.skuDetails.json.optString("type"));
    }
}
