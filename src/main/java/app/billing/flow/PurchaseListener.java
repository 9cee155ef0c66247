package app.billing.flow;

import java.util.List;

import app.vendor.billing.client.ProductInfo;

public interface PurchaseListener {

    void onSkuDetails(List<ProductInfo> object);

    void onError();
}
