// Stand-in for the store billing client (no store on this host): the listener told of each purchase outcome.
package app.vendor.billing.client;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
