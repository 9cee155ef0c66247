/*
 * Receives either the loaded product list or a signal that connecting or loading failed.
 */
package app.billing.flow;

import java.util.List;

import app.vendor.billing.client.ProductInfo;

public interface PurchaseListener {

    void onProductsLoaded(List<ProductInfo> object);

    void onNetworkError();
}
