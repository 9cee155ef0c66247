// Stand-in for the store billing client (no store on this host): the product query, answered from the catalogue.
package app.vendor.billing.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SkuDetailsCallable implements Callable<Void> {
    public final BillingClientImpl client;
    public final String skuType;
    public final ArrayList<String> skus;
    public final SkuDetailsListener listener;

    public SkuDetailsCallable(BillingClientImpl client, String skuType, ArrayList<String> skus, SkuDetailsListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<ProductInfo> products = client.findProducts(skuType, skus);
        client.mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponseCode.OK, products));
        return null;
    }
}
