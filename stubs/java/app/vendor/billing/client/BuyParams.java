// Stand-in for the store billing client (no store on this host): the buy request.
package app.vendor.billing.client;

public class BuyParams {
    public ProductInfo skuDetails;
    public String oldSku;
    public String accountId;
    public boolean vrPurchaseFlow;
    public int prorationMode;
    public String developerId;

    public int getProrationMode() {
        return prorationMode;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isVrPurchaseFlow() {
        return vrPurchaseFlow;
    }

    public String getDeveloperId() {
        return developerId;
    }
}
