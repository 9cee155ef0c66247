/*
 * Billing listener that adds separate success and purchase-failure callbacks.
 */
package app.billing.flow;

public interface BillingCallback extends PurchaseListener {

    void onSuccess();

    void onPurchaseFailed();
}
