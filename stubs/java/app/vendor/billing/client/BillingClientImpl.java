// Stand-in for the store billing client (no store on this host): it connects at once, serves the
// products of its own CATALOGUE, owns only what a test puts in ownedPurchases, and answers every
// purchase unpaid (its purchase screen, ProxyBillingActivity, reports it canceled). Requests run on
// an executor within the caller's timeout; results reach the listeners on the main thread.
package app.vendor.billing.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import app.vendor.billing.internal.Logger;

public class BillingClientImpl extends BaseCallback {
    /** The store's catalogue: product id to its details. */
    public static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    /** What the store account owns: nothing, unless a test adds a purchase. */
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    static {
        CATALOGUE.put("annually", "{\"productId\":\"annually\",\"type\":\"subs\",\"price\":\"$14.99\","
                + "\"price_amount_micros\":14990000,\"price_currency_code\":\"USD\",\"title\":\"Premium (1 year)\","
                + "\"subscriptionPeriod\":\"P1Y\",\"skuDetailsToken\":\"catalogue-annually\"}");
    }

    public final Activity activity;
    public final int childDirected;
    public final int underAgeOfConsent;
    public final boolean pendingPurchasesEnabled;
    public final String libraryVersion = "stand-in-1.0";
    public final BroadcastManager broadcastManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ResultReceiver resultReceiver;
    public boolean billingV9Supported;
    public boolean subscriptionsSupported;
    public boolean subscriptionUpdateSupported;
    public boolean extraParamsSupported;
    /** 0 disconnected, 2 connected, 3 closed. */
    public int state;
    public ExecutorService executor;

    public BillingClientImpl(Activity activity, int childDirected, int underAgeOfConsent,
                             boolean enablePendingPurchases, PurchasesUpdatedListener listener) {
        this.activity = activity;
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
        this.pendingPurchasesEnabled = enablePendingPurchases;
        this.broadcastManager = new BroadcastManager(listener);
        this.resultReceiver = new ResultReceiver(mainHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.responseCode = resultCode;
                builder.debugMessage = Logger.getDebugMessage(resultData, "BillingClient");
                broadcastManager.getPurchasesUpdatedListener().onPurchasesUpdated(builder.build(), null);
            }
        };
    }

    public boolean isReady() {
        return state == 2;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        if (state == 3) {
            mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponseCode.DEVELOPER_ERROR));
            return;
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        billingV9Supported = true;
        subscriptionsSupported = true;
        subscriptionUpdateSupported = true;
        extraParamsSupported = true;
        state = 2;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
        state = 3;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Runs the request on the executor; if it is not done within timeoutMs, cancels it and runs onTimeout. */
    public <T> Future<T> executeAsync(Callable<T> callable, long timeoutMs, Runnable onTimeout) {
        if (executor == null || executor.isShutdown()) {
            return null;
        }
        Future<T> future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException e) {
            Logger.warn("BillingClient", "Request rejected: " + e);
            return null;
        }
        mainHandler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                Logger.warn("BillingClient", "Request timed out.");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMs);
        return future;
    }

    public BillingResult getConnectionStateResult() {
        return state == 0 || state == 3 ? BillingResponseCode.SERVICE_DISCONNECTED : BillingResponseCode.ERROR;
    }

    public void notifyPurchasesUpdated(BillingResult result) {
        mainHandler.post(() -> broadcastManager.getPurchasesUpdatedListener().onPurchasesUpdated(result, null));
    }

    /** Products of the catalogue among skus, of the given type. */
    List<ProductInfo> findProducts(String skuType, List<String> skus) throws JSONException {
        List<ProductInfo> found = new ArrayList<>();
        for (String sku : skus) {
            String details = CATALOGUE.get(sku);
            if (details != null) {
                ProductInfo info = new ProductInfo(details);
                if (skuType.equals(info.json.optString("type"))) {
                    found.add(info);
                }
            }
        }
        return found;
    }

    /** The store's answer to a buy request: OK for a catalogue product (its purchase screen follows), else unavailable. */
    Bundle buyIntent(String sku, String skuType) throws JSONException {
        Bundle bundle = new Bundle();
        List<String> skus = new ArrayList<>();
        skus.add(sku);
        BillingResult result = findProducts(skuType, skus).isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK;
        bundle.putInt("RESPONSE_CODE", result.responseCode);
        bundle.putString("DEBUG_MESSAGE", result.debugMessage);
        return bundle;
    }
}
