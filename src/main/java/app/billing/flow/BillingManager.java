/*
 * Wraps a BillingClientImpl for a single subscription product and reports outcomes to a
 * PurchaseListener. A caller runs startConnection first; a successful setup immediately queries
 * details for the "annually" subscription, and that ProductInfo is what launchBillingFlow takes.
 * launchBillingFlow checks client capabilities, builds a buy-intent request, waits up to five
 * seconds for it and then starts ProxyBillingActivity. Purchase results arrive in
 * onPurchasesUpdated, which reports success or failure and acknowledges purchased items whose JSON
 * marks them unacknowledged. Each operation first checks isReady() and answers with a response
 * code instead of throwing.
 */
package app.billing.flow;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.vendor.billing.client.UpdateBuyIntentCallable;
import app.vendor.billing.client.AcknowledgeTimeoutTask;
import app.vendor.billing.client.AcknowledgeCallable;
import app.vendor.billing.client.ProductInfo;
import app.vendor.billing.client.BillingClientImpl;
import app.vendor.billing.client.BillingResult;
import app.vendor.billing.client.BillingClientStateListener;
import app.vendor.billing.client.BillingResponseCode;
import app.vendor.billing.client.BuyParams;
import app.vendor.billing.client.PurchasesUpdatedListener;
import app.vendor.billing.client.BuyIntentCallable;
import app.vendor.billing.client.SkuDetailsListener;
import app.vendor.billing.client.BillingCallbackImpl;
import app.vendor.billing.client.Purchase;
import app.vendor.billing.client.AcknowledgeParams;
import app.vendor.billing.client.AcknowledgePurchaseResponseListener;
import app.vendor.billing.client.BaseCallback;
import app.vendor.billing.client.SkuDetailsCallable;
import app.vendor.billing.client.SkuDetailsTimeoutTask;
import app.vendor.billing.internal.Logger;
import app.util.text.builder.StringBuilderFactory;

/**
 * The constructor registers this instance with the client as its purchases-updated listener, so
 * onPurchasesUpdated is the single place where purchase outcomes are handled.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * May be null, and every callback checks it first; onSuccess and onPurchaseFailed reach it
     * only when it is also a BillingCallback.
     */
    public PurchaseListener purchaseListener;
    public AcknowledgeCallback acknowledgeCallback;
    public Activity activity;
    /**
     * Typed as BaseCallback, but every operation casts it to BillingClientImpl, which the
     * constructor always assigns; any other implementation stored here would throw
     * ClassCastException.
     */
    public BaseCallback billingClient;

    public BillingManager(Activity activity) {
        this.activity = activity;
        // Checked before the client is built, so a null activity never reaches BillingClientImpl
        // or the startActivity call in launchBillingFlow.
        if (this.activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Passing this makes the manager the listener that launchBillingFlow later fetches from
        // broadcastManager and casts back to BillingManager.
        billingClient = new BillingClientImpl(activity, 0, 0, true, this);
    }

    /**
     * Requests details for the single subscription SKU "annually"; the listener answers through
     * one of three paths: the client is not ready, no Future is returned, or the asynchronous
     * callable runs with a 30000 ms timeout task.
     */
    public final void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("annually");
        List<String> skuNames = skuList;

        ArrayList<String> items = new ArrayList<>(skuNames);
        BaseCallback baseCallback = billingClient;
        SkuDetailsListener skuDetailsListener = (billingResult, skuDetailsList) -> {
            // Only an OK code with at least one entry counts as loaded; an OK result with an empty
            // list, a null list or any error code all end in onNetworkError.
            if (billingResult.responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                StringBuilderFactory.create("Get SKU sec:").append(skuDetailsList.get(0).toString()).toString();
                if (purchaseListener != null) {
                    purchaseListener.onProductsLoaded(skuDetailsList);
                }
            } else {
                if (this.purchaseListener != null) {
                    this.purchaseListener.onNetworkError();
                }
            }
        };
        BillingClientImpl billingClientImpl = (BillingClientImpl) baseCallback;
        if (!billingClientImpl.isReady()) {
            // The list passed is null, so the listener takes its onNetworkError branch.
            skuDetailsListener.onSkuDetailsResponse(BillingResponseCode.SERVICE_DISCONNECTED, null);
            return;
        }
        if (TextUtils.isEmpty("subs")) {
            Logger.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            skuDetailsListener.onSkuDetailsResponse(BillingResponseCode.EMPTY_SKU_TYPE, null);
            return;
        }

        // The timeout task receives the same listener, so the timeout path can answer it too.
        Future<?> future = billingClientImpl.executeAsync(new SkuDetailsCallable(billingClientImpl, "subs", items, skuDetailsListener), 30000L, new SkuDetailsTimeoutTask(billingClientImpl, skuDetailsListener));
        // Without a Future, the listener gets the client's current connection-state result and a
        // null list, which again ends in onNetworkError.
        if (future == null) {
            skuDetailsListener.onSkuDetailsResponse(billingClientImpl.getConnectionStateResult(), null);
        }
    }

    /**
     * An OK result with a non-null list is handled purchase by purchase; every other result ends
     * in onPurchaseFailed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.responseCode == 0 && purchases != null) {
            Iterator<Purchase> purchaseIterator = purchases.iterator();
            while (purchaseIterator.hasNext()) {
                Purchase purchase = purchaseIterator.next();

                // Only purchases in the purchased state (1) are handled
                if (purchase.getPurchaseState() != 1) {
                    continue;
                }
                // onSuccess fires before any acknowledgement is attempted and whatever that
                // acknowledgement's outcome.
                if (purchaseListener != null && purchaseListener instanceof BillingCallback) {
                    ((BillingCallback) purchaseListener).onSuccess();
                }

                // optBoolean defaults to true, so only purchases whose JSON explicitly says
                // acknowledged is false are acknowledged; a missing key counts as already
                // acknowledged.
                if (!purchase.json.optBoolean("acknowledged", true)) {
                    String purchaseToken = purchase.getPurchaseToken();
                    AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams(null);
                    acknowledgePurchaseParams.developerPayload = null;
                    acknowledgePurchaseParams.purchaseToken = purchaseToken;
                    BaseCallback baseCallback = billingClient;
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgeListener(this);

                    AcknowledgeParams acknowledgeParams = acknowledgePurchaseParams;
                    AcknowledgePurchaseResponseListener listener = acknowledgePurchaseResponseListener;

                    BillingClientImpl billingClientImpl = (BillingClientImpl) baseCallback;
                    // Each failed precondition answers the listener and continues with the next
                    // purchase instead of ending the loop.
                    if (!billingClientImpl.isReady()) {
                        listener.onAcknowledgePurchaseResponse(BillingResponseCode.SERVICE_DISCONNECTED);
                        continue;
                    }

                    // TextUtils.isEmpty rejects both a null and an empty token before any request
                    // is made.
                    if (TextUtils.isEmpty(acknowledgeParams.getPurchaseToken())) {
                        Logger.warn("BillingClient", "Please provide a valid purchase token.");
                        listener.onAcknowledgePurchaseResponse(BillingResponseCode.INVALID_PURCHASE_TOKEN);
                        continue;
                    }

                    // Acknowledgement is sent only when billingV9Supported is set; otherwise the
                    // listener gets FEATURE_NOT_SUPPORTED.
                    if (!billingClientImpl.billingV9Supported) {
                        listener.onAcknowledgePurchaseResponse(BillingResponseCode.FEATURE_NOT_SUPPORTED);
                        continue;
                    }

                    // Runs asynchronously with a 30000 ms budget; the timeout task shares the
                    // listener, and a null Future falls back to the connection-state result.
                    Future<?> future = billingClientImpl.executeAsync(new AcknowledgeCallable(billingClientImpl, acknowledgeParams, listener), 30000L, new AcknowledgeTimeoutTask(billingClientImpl, listener));
                    if (future == null) {
                        listener.onAcknowledgePurchaseResponse(billingClientImpl.getConnectionStateResult());
                    }
                }
            }
        } else if (billingResult.responseCode == 1) {
            if (purchaseListener != null && purchaseListener instanceof BillingCallback) {
                ((BillingCallback) purchaseListener).onPurchaseFailed();
            }
        } else {
            StringBuilderFactory.create("pay error").append(billingResult.debugMessage).toString();
            if (purchaseListener != null && purchaseListener instanceof BillingCallback) {
                ((BillingCallback) purchaseListener).onPurchaseFailed();
            }
        }
    }

    /**
     * Must run before the other operations, because each of them checks isReady(); a successful
     * setup chains straight into querySkuDetails, so products load without a separate call.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.responseCode == 0) {
                    BillingManager.log(BillingManager.this, "connect success");
                    BillingManager.this.querySkuDetails();
                } else {
                    BillingManager.log(BillingManager.this, "connect fail");
                    // A failed setup reaches the listener the same way as a failed SKU query.
                    if (purchaseListener != null) {
                        purchaseListener.onNetworkError();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; nothing here attempts to reconnect.
                BillingManager.log(BillingManager.this, "disconnect with GP Service");
            }

        });
    }

    // Logging is disabled: the message is dropped
    public static void log(BillingManager billingManager, String message) {
        // Dereferences billingManager, so callers must pass a non-null manager.
        billingManager.onLog();
    }

    public void disconnect() {
        // Any Exception from endConnection is printed and swallowed, so none escapes to the
        // caller.
        try {
            billingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for up to 5000 ms while waiting for the buy intent, and reports
     * every failure as a response code rather than by throwing.
     */
    public void launchBillingFlow(ProductInfo skuInfo) {
        Activity activity = this.activity;

        // Every optional field is left at its default: no old SKU, account, developer id, VR flow
        // or proration. As a result, subscriptionUpdate is always false below.
        BuyParams buyParams = new BuyParams();
        buyParams.skuDetails = skuInfo;
        buyParams.oldSku = null;
        buyParams.accountId = null;
        buyParams.vrPurchaseFlow = false;
        buyParams.prorationMode = 0;
        buyParams.developerId = null;

        BaseCallback baseCallback = billingClient;
        BuyParams buyParams2 = buyParams;

        BillingClientImpl billingClientImpl = (BillingClientImpl) baseCallback;
        BillingResult executeBuy;
        // Every failure branch assigns executeBuy and then either ends its else-if chain or breaks
        // out of this label, so OK is assigned only after startActivity returns.
        launch:
        {
            if (!billingClientImpl.isReady()) {
                executeBuy = BillingResponseCode.SERVICE_DISCONNECTED;
                billingClientImpl.notifyPurchasesUpdated(executeBuy);

            } else {
                ProductInfo skuDetails = buyParams2.skuDetails;
                String sku = null;
                if (skuDetails == null) {
                    skuDetails = null;
                    sku = null;
                } else {
                    // optString returns an empty string when productId is missing, so sku is null
                    // only when skuDetails is null; an empty id passes the null check.
                    sku = skuDetails.json.optString("productId");
                }
                // A missing type likewise gives an empty string, which passes the null check and
                // is treated as a non-subscription type.
                String skuType = skuDetails == null ? null : skuDetails.json.optString("type");
                ProductInfo productDetails = buyParams2.skuDetails;
                boolean hasRewardToken = productDetails != null && productDetails.json.has("rewardToken");

                if (sku == null) {
                    Logger.warn("BillingClient", "Please fix the input params. SKU can't be null.");
                    executeBuy = BillingResponseCode.NULL_SKU;
                    billingClientImpl.notifyPurchasesUpdated(executeBuy);
                } else if (skuType == null) {
                    Logger.warn("BillingClient", "Please fix the input params. SkuType can't be null.");
                    executeBuy = BillingResponseCode.NULL_SKU_TYPE;
                    billingClientImpl.notifyPurchasesUpdated(executeBuy);
                } else if (skuType.equals("subs") && !billingClientImpl.subscriptionsSupported) {
                    Logger.warn("BillingClient", "Current client doesn't support subscriptions.");
                    executeBuy = BillingResponseCode.SUBSCRIPTIONS_NOT_SUPPORTED;
                    billingClientImpl.notifyPurchasesUpdated(executeBuy);


                } else {
                    boolean subscriptionUpdate = buyParams2.oldSku != null;
                    if (subscriptionUpdate && !billingClientImpl.subscriptionUpdateSupported) {
                        Logger.warn("BillingClient", "Current client doesn't support subscriptions update.");
                        executeBuy = BillingResponseCode.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                        billingClientImpl.notifyPurchasesUpdated(executeBuy);

                    } else if ((buyParams2.vrPurchaseFlow || buyParams2.accountId != null || buyParams2.developerId != null || buyParams2.prorationMode != 0) && !billingClientImpl.extraParamsSupported) {
                        Logger.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        executeBuy = BillingResponseCode.EXTRA_PARAMS_NOT_SUPPORTED;
                        billingClientImpl.notifyPurchasesUpdated(executeBuy);

                    } else if (hasRewardToken && !billingClientImpl.extraParamsSupported) {
                        Logger.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        executeBuy = BillingResponseCode.EXTRA_PARAMS_NOT_SUPPORTED;
                        billingClientImpl.notifyPurchasesUpdated(executeBuy);

                    } else {
                        Logger.verbose("BillingClient", new StringBuilder().append("Constructing buy intent for ").append(sku).append(", item type: ").append(skuType).toString());

                        Future<?> buyIntentCallable;
                        // Clients without extra-param support use the older callables, which get
                        // the SKU and type, or the whole params for an update, but no Bundle.
                        if (!billingClientImpl.extraParamsSupported) {
                            buyIntentCallable = subscriptionUpdate ? billingClientImpl.executeAsync(new UpdateBuyIntentCallable(billingClientImpl, buyParams2, sku), 5000L, null) : billingClientImpl.executeAsync(new BuyIntentCallable(billingClientImpl, sku, skuType), 5000L, null);
                        } else {
                            boolean enableTransactionSync = billingClientImpl.billingV9Supported;
                            boolean enableOfferingPendingPurchases = billingClientImpl.pendingPurchasesEnabled;
                            String playBillingLibraryVersion = billingClientImpl.libraryVersion;
                            // Each key is added only when its value differs from the default; with
                            // the fixed BuyParams, the bundle carries the library version plus any
                            // pending-purchase flag, SKU details token and reward data.
                            Bundle extraParams = new Bundle();
                            extraParams.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                            if (buyParams2.getProrationMode() != 0) {
                                int prorationMode = buyParams2.getProrationMode();
                                extraParams.putInt("prorationMode", prorationMode);

                            }
                            if (!TextUtils.isEmpty(buyParams2.getAccountId())) {
                                extraParams.putString("accountId", buyParams2.getAccountId());
                            }
                            if (buyParams2.isVrPurchaseFlow()) {
                                extraParams.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(buyParams2.oldSku)) {
                                extraParams.putStringArrayList("skusToReplace", new ArrayList(Arrays.asList(new String[]{buyParams2.oldSku})));
                            }
                            if (!TextUtils.isEmpty(buyParams2.getDeveloperId())) {
                                extraParams.putString("developerId", buyParams2.getDeveloperId());
                            }
                            // Pending purchases are requested only when billingV9Supported and
                            // pendingPurchasesEnabled are both set.
                            if (enableTransactionSync && enableOfferingPendingPurchases) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }
                            // skuDetails is non-null here, because a null ProductInfo leaves sku
                            // null and is rejected earlier.
                            if (!skuDetails.getSkuDetailsToken().isEmpty()) {
                                extraParams.putString("skuDetailsToken", skuDetails.getSkuDetailsToken());
                            }
                            if (hasRewardToken) {
                                extraParams.putString("rewardToken", skuDetails.json.optString("rewardToken"));
                                // Age flags are sent only together with a reward token, and only
                                // when they are non-zero.
                                if (billingClientImpl.childDirected != 0) {
                                    extraParams.putInt("childDirected", billingClientImpl.childDirected);
                                }
                                if (billingClientImpl.underAgeOfConsent != 0) {
                                    extraParams.putInt("underAgeOfConsent", billingClientImpl.underAgeOfConsent);
                                }
                            }

                            // Version 9 is used whenever billingV9Supported is set, otherwise 7
                            // for a VR flow and 6 for the rest; since vrPurchaseFlow is false
                            // here, an older client always asks for 6.
                            int buyIntentVersion = billingClientImpl.billingV9Supported ? 9 : buyParams2.isVrPurchaseFlow() ? 7 : 6;

                            buyIntentCallable = billingClientImpl.executeAsync(new BillingCallbackImpl(billingClientImpl, buyIntentVersion, sku, skuType, extraParams), 5000L, null);
                        }
                        try {
                            // Waits up to 5000 ms. A null Future from executeAsync throws a
                            // NullPointerException here, which the generic catch turns into
                            // SERVICE_DISCONNECTED.
                            Bundle buyIntentBundle = (Bundle) buyIntentCallable.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode =
                                    Logger.getResponseCode(buyIntentBundle, "BillingClient");
                            String debugMessage = Logger.getDebugMessage(buyIntentBundle, "BillingClient");
                            // A non-zero code is wrapped in a BillingResult and passed straight to
                            // onPurchasesUpdated, where every non-OK code ends in
                            // onPurchaseFailed.
                            if (responseCode != 0) {
                                Logger.warn("BillingClient", new StringBuilder().append("Unable to buy item, Error response code: ").append(responseCode).toString());

                                BillingResult.Builder builder = BillingResult.newBuilder();
                                builder.responseCode = responseCode;
                                builder.debugMessage = debugMessage;
                                executeBuy = builder.build();


                                (((BillingManager) billingClientImpl.broadcastManager.getPurchasesUpdatedListener())).onPurchasesUpdated(executeBuy, null);
                                break launch;
                            }
                            // The returned PendingIntent goes to ProxyBillingActivity together
                            // with the client's result receiver; the purchase outcome is not
                            // reported from here.
                            Intent intent = new Intent(activity, ProxyBillingActivity.class);
                            intent.putExtra("result_receiver", billingClientImpl.resultReceiver);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            activity.startActivity(intent);

                        } catch (TimeoutException | CancellationException e) {
                            // A timeout or a cancelled task maps to SERVICE_TIMEOUT; any other
                            // exception, including interruption or a failed callable, maps to
                            // SERVICE_DISCONNECTED.
                            Logger.warn("BillingClient", new StringBuilder().append("Time out while launching billing flow: ; for sku: ").append(sku).append("; try to reconnect").toString());
                            executeBuy = BillingResponseCode.SERVICE_TIMEOUT;
                            billingClientImpl.notifyPurchasesUpdated(executeBuy);
                            break launch;
                        } catch (Exception e) {
                            Logger.warn("BillingClient", new StringBuilder().append("Exception while launching billing flow: ; for sku: ").append(sku).append("; try to reconnect").toString());
                            executeBuy = BillingResponseCode.SERVICE_DISCONNECTED;
                            billingClientImpl.notifyPurchasesUpdated(executeBuy);
                            break launch;
                        }
                        // Reached only after startActivity returned, meaning the flow was
                        // launched, not that anything was bought.
                        executeBuy = BillingResponseCode.OK;

                    }
                }


            }
        }
        new StringBuilder().append("billing result:").append(executeBuy).toString();

    }

    /**
     * log passes no message here, so any code added to this hook cannot see the logged text.
     */
    public final void onLog() {

    }
}
