// Stand-in for the store billing client (no store on this host): the product query's timeout answer.
package app.vendor.billing.client;

public class SkuDetailsTimeoutTask implements Runnable {
    public final BillingClientImpl client;
    public final SkuDetailsListener listener;

    public SkuDetailsTimeoutTask(BillingClientImpl client, SkuDetailsListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(BillingResponseCode.SERVICE_TIMEOUT, null);
    }
}
