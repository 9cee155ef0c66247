/*
 * Receives the acknowledgement result from the billing client and forwards only a fixed message to
 * BillingManager.log. That method drops the text, so the result code itself is never read.
 */
package app.billing.flow;

import app.vendor.billing.client.AcknowledgePurchaseResponseListener;
import app.vendor.billing.client.BillingResult;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final BillingManager billingManager;

    public AcknowledgeListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingManager.log(this.billingManager, "WOO! purchase confirmed and send to GP!");
    }
}
