// Stand-in for the store billing client (no store on this host): the plain buy request; its answer is the buy bundle.
package app.vendor.billing.client;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class BuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final String sku;
    public final String skuType;

    public BuyIntentCallable(BillingClientImpl client, String sku, String skuType) {
        this.client = client;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() throws Exception {
        return client.buyIntent(sku, skuType);
    }
}
