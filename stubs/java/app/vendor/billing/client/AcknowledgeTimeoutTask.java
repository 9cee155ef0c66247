// Stand-in for the store billing client (no store on this host): the acknowledge request's timeout answer.
package app.vendor.billing.client;

public class AcknowledgeTimeoutTask implements Runnable {
    public final BillingClientImpl client;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeTimeoutTask(BillingClientImpl client, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(BillingResponseCode.SERVICE_TIMEOUT);
    }
}
