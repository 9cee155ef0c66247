// Stand-in for the store billing client (no store on this host): the acknowledge listener.
package app.vendor.billing.client;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
