// Stand-in for the store billing client (no store on this host): the owned-purchase query, answered from ownedPurchases.
package app.vendor.billing.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QueryPurchasesCallable implements Callable<Purchase.PurchasesResult> {
    public final BillingClientImpl client;
    public final String skuType;

    public QueryPurchasesCallable(BillingClientImpl client, String skuType) {
        this.client = client;
        this.skuType = skuType;
    }

    @Override
    public Purchase.PurchasesResult call() throws Exception {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : BillingClientImpl.ownedPurchases) {
            List<String> skus = new ArrayList<>();
            skus.add(purchase.json.optString("productId"));
            if (!client.findProducts(skuType, skus).isEmpty()) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, owned);
    }
}
