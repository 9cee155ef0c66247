// Stand-in for the store billing client (no store on this host): a product's details, kept as the JSON the store gives.
package app.vendor.billing.client;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    public final String originalJson;
    public final JSONObject json;

    public ProductInfo(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSkuDetailsToken() {
        return json.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "ProductInfo: " + originalJson;
    }
}
