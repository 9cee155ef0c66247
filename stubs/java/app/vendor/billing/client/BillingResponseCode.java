// Stand-in for the store billing client (no store on this host): the results the client answers with.
package app.vendor.billing.client;

public class BillingResponseCode {
    public static final BillingResult SERVICE_TIMEOUT = of(-3, "Timeout communicating with service.");
    public static final BillingResult FEATURE_NOT_SUPPORTED = of(-2, "Client does not support the feature.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED = of(-2, "Client does not support subscriptions.");
    public static final BillingResult SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED = of(-2, "Client does not support subscriptions update.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED = of(-2, "Client does not support extra params.");
    public static final BillingResult SERVICE_DISCONNECTED = of(-1, "Service connection is disconnected.");
    public static final BillingResult OK = of(0, "");
    public static final BillingResult USER_CANCELED = of(1, "The purchase was not paid.");
    public static final BillingResult ITEM_UNAVAILABLE = of(4, "The item is not in the catalogue.");
    public static final BillingResult DEVELOPER_ERROR = of(5, "Invalid arguments.");
    public static final BillingResult NULL_SKU = of(5, "SKU can't be null.");
    public static final BillingResult NULL_SKU_TYPE = of(5, "SKU type can't be null.");
    public static final BillingResult EMPTY_SKU_TYPE = of(5, "SKU type can't be empty.");
    public static final BillingResult INVALID_PURCHASE_TOKEN = of(5, "Invalid purchase token.");
    public static final BillingResult ERROR = of(6, "An internal error occurred.");
    public static final BillingResult ITEM_NOT_OWNED = of(8, "The item is not owned.");

    static BillingResult of(int code, String message) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.responseCode = code;
        builder.debugMessage = message;
        return builder.build();
    }
}
