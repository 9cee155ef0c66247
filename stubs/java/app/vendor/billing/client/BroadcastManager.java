// Stand-in for the store billing client (no store on this host): holds the listener told of purchase outcomes.
package app.vendor.billing.client;

public class BroadcastManager {
    public final PurchasesUpdatedListener purchasesUpdatedListener;

    public BroadcastManager(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }
}
