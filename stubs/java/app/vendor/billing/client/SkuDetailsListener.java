// Stand-in for the store billing client (no store on this host): the product query listener.
package app.vendor.billing.client;

import java.util.List;

public interface SkuDetailsListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<ProductInfo> skuDetailsList);
}
