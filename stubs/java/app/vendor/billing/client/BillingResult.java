// Stand-in for the store billing client (no store on this host): a response code with its debug message.
package app.vendor.billing.client;

public class BillingResult {
    public int responseCode;
    public String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }

    public static class Builder {
        public int responseCode;
        public String debugMessage = "";

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            result.debugMessage = debugMessage;
            return result;
        }
    }
}
