// Stand-in for the store billing client (no store on this host): the acknowledge request.
package app.vendor.billing.client;

public class AcknowledgeParams {
    public String developerPayload;
    public String purchaseToken;

    public AcknowledgeParams(Object unused) {
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
