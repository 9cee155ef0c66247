// Stand-in for the store billing client (no store on this host): the connection listener.
package app.vendor.billing.client;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
