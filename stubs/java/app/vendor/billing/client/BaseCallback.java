// Stand-in for the store billing client (no store on this host): the client type the app holds.
package app.vendor.billing.client;

public abstract class BaseCallback {

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();
}
