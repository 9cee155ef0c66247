package app.billing.flow;

public interface BillingCallback extends BaseCallback {

    void onSuccess();

    void onError();
}
