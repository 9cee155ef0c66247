// Stand-in for the store billing client (no store on this host): the buy request with extra params; its answer is the buy bundle.
package app.vendor.billing.client;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class BillingCallbackImpl implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String sku;
    public final String skuType;
    public final Bundle extraParams;

    public BillingCallbackImpl(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.skuType = skuType;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() throws Exception {
        return client.buyIntent(sku, skuType);
    }
}
