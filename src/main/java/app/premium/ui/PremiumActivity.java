/*
 * Abstract base for the premium purchase screen. onCreate loads the layout, gives the intro view a
 * PremiumCloseListener and starts a BillingManager connection with this activity as its purchase
 * listener. The billing callbacks then show the price, toast network errors or, on success, switch
 * the premium features on. A successful purchase, a back press and the close button all end in
 * closePage, which calls the subclass's dismissIntro before finishing.
 */
package app.premium.ui;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.view.VIPIntroView;

import java.util.HashMap;
import java.util.List;

import app.tracking.EventTracker;
import app.billing.flow.BillingCallback;
import app.billing.flow.BillingManager;
import app.vendor.billing.client.ProductInfo;
import app.display.DeviceUtils;

public abstract class PremiumActivity extends FullscreenActivity implements BillingCallback {
    public ProductInfo product;
    public BillingManager presenter;
    public VIPIntroView introView;

    @Override
    public void onSuccess() {
        // The source is the concrete subclass name, so each subclass of this screen is logged
        // separately.
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", this.getClass().getName());
        EventTracker.logEvent("subscribe_succeed", params);
        String message = this.getString(R.string.pay_sec);

        try {
            DeviceUtils.showToast(message, Toast.LENGTH_LONG);
        } catch (WindowManager.BadTokenException e) {
        }

        // Sets the in-memory config to premium and stores the same feature switches: pay status,
        // lengthened track line, bank shot and a thick guideline. resume() is called only after
        // every config setter has run.
        AssistantApplication.instance.getRemoteConfig().premium = true;
        DeviceUtils.putBooleanSetting("pay_status", true);
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        DeviceUtils.putBooleanSetting("bank_shot", true);
        DeviceUtils.setGuidelineStyle("thick");
        AssistantApplication.instance.getRemoteConfig().setAssistLineOpen(true);
        AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(true);
        AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(1);
        AssistantApplication.instance.getRemoteConfig().resume();
        this.closePage();
    }

    public void closePage() {
        dismissIntro();
        this.finish();
        // Passing 0 for both animations closes the page without a transition.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Hook for subclasses; closePage calls it just before finish.
     */
    public abstract void dismissIntro();

    @Override
    public void onNetworkError() {
        String message = this.getString(R.string.pay_network_error);

        try {
            DeviceUtils.showToast(message, Toast.LENGTH_LONG);
        } catch (WindowManager.BadTokenException e) {
        }

    }

    @Override
    public void onProductsLoaded(List<ProductInfo> products) {
        // Only the first product is used, and an empty list would throw IndexOutOfBoundsException
        // here. optString does not throw when the price key is missing.
        product = products.get(0);
        introView.setPrice(product.json.optString("price"));
    }

    @Override
    public void onPurchaseFailed() {
    }

    @Override
    public void onBackPressed() {
        // Same cleanup order as the close button: apply settings, release billing, then close
        // the page.
        AssistantApplication.instance.getRemoteConfig().resume();
        this.presenter.disconnect();
        closePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideSystemUi();
        this.setContentView(R.layout.activity_premium);
        this.introView = this.findViewById(R.id.vip_parent_view);
        this.introView.setListener(new PremiumCloseListener(this));
        // The purchase listener is assigned before startConnection, so callbacks that arrive after
        // the connection opens reach this activity.
        this.presenter = new BillingManager(this);
        this.presenter.purchaseListener = this;
        this.presenter.startConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.introView != null) {
            this.introView.refresh();
        }

    }
}
