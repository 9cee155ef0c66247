package com.dalrizo.bankshooter.activity;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.service.GameService;
import com.dalrizo.bankshooter.view.HighlightRippleButton;
import com.dalrizo.bankshooter.view.SwitchButton;

import java.util.HashMap;
import java.util.List;

import app.vendor.billing.client.ProductInfo;
import app.widget.progress.LoadingDialog;
import app.ui.dialog.RatingDialog;
import app.tracking.EventTracker;
import app.billing.flow.BillingManager;
import app.billing.flow.PurchaseListener;
import app.billing.flow.PurchaseQueryListener;
import app.billing.flow.BillingCallback;
import app.premium.ui.PremiumIntroController;
import app.premium.ui.FullscreenActivity;
import app.premium.ui.MainActivityRefreshTask;
import app.premium.ui.MainActivityUpdateTask;
import app.premium.ui.MainActivitySyncTask;
import app.premium.ui.PermissionDialogCallback;
import app.premium.ui.PermissionNoopCallback;
import app.remoteconfig.RemoteConfigManager;
import app.permission.OverlayPermissionHelper;
import app.overlay.DeviceInfo;
import app.display.DeviceUtils;
import ad.mediation.adapter.NetworkAdapter;
import ad.mediation.adapter.RewardAdReporter;
import ad.mediation.adapter.AdEventListener;
import ad.mediation.adapter.AppLovinAdapter;
import ad.mediation.adapter.AdMobAdapter;
import app.ui.dialog2.AppDialog;

public class MainActivity extends FullscreenActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, AdEventListener {

    public TextView rateUsText;
    public View paymentDescription;
    public HighlightRippleButton bottomButton;

    public Handler mainHandler = new Handler();
    public LoadingDialog adLoadingDialog = null;
    public LoadingDialog networkWaitDialog = null;
    public boolean returnedFromPremium = false;

    // 广告初始化重试计数
    public int retryCount = 0;
    // 重试时间窗口起点
    public long retryWindowStart = 0;

    public static void loadNextAd(MainActivity activity) {
        activity.loadNextAdIfInitialized();
    }

    public final void loadNextAdIfInitialized() {
        if (AssistantApplication.instance.getCallback().isInitialized()) {
            AssistantApplication.instance.getCallback().loadAd();
        }
    }

    public final void launchEightBallPool() {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo("com.miniclip.eightballpool", PackageManager.GET_SIGNING_CERTIFICATES);
            installed = true;
        } catch (Exception e) {
        }

        if (installed) {
            ResolveInfo launchActivity = DeviceUtils.getLauncherActivity("com.miniclip.eightballpool");
            if (launchActivity != null) {
                String mainActivity = launchActivity.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ComponentName cn = new ComponentName("com.miniclip.eightballpool", mainActivity);
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("exception", e.getMessage());
                    EventTracker.track("main_page_launch_error", eventParams);
                }
            }

            mainHandler.postDelayed(() -> {
                // check the orientation reported after the game was launched
                int orientation = DeviceInfo.getDisplayRotation(AssistantApplication.instance);
                boolean wrongOrientation = orientation == Surface.ROTATION_180 || orientation == Surface.ROTATION_0;
                if (wrongOrientation) {
                    DeviceUtils.showToast(getString(R.string.launch_app_error), 10000);
                    HashMap<String, Object> eventParams = new HashMap<>();
                    eventParams.put("exception", "incorrect orientation.");
                    EventTracker.track("main_page_launch_error", eventParams);
                    return;
                }

                GameService.restart(this);
                finish();
            }, 2000);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.app_not_found);
            builder.setPositiveButton(R.string.download,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            try {
                                String url = "market://details?id=" + "com.miniclip.eightballpool";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setPackage("com.android.vending");
                                i.setData(Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } catch (Exception e) {
                                try {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.miniclip.eightballpool");
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.color_positive_btn));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        }
    }

    public final void refreshPremiumState() {
        if (DeviceUtils.isPaid()) {
            AssistantApplication.instance.getRemoteConfig().premium = true;
            bottomButton.setVisibility(View.GONE);
            paymentDescription.setVisibility(View.GONE);
            SwitchButton switchButton = findViewById(R.id.switch_button);
            switchButton.setChecked(true);
            findViewById(R.id.switch_button).setEnabled(false);
        } else {
            AssistantApplication.instance.getRemoteConfig().premium = false;
            bottomButton.setVisibility(View.VISIBLE);
            paymentDescription.setVisibility(View.VISIBLE);
            findViewById(R.id.switch_button).setEnabled(true);
            SwitchButton switchButton = findViewById(R.id.switch_button);
            switchButton.setChecked(false);
        }
        String buttonText = RemoteConfigManager.getInstance().configClient.getString("premium_button_text");
        bottomButton.setText(buttonText);
    }

    public final void activatePremium() {
        AssistantApplication.instance.getRemoteConfig().setRewardState(true);
        AssistantApplication.instance.addReward(1L);
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        DeviceUtils.putBooleanSetting("bank_shot", false);
    }

    public final void scheduleRewardTimeout() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.showToast(
                        String.format(MainActivity.this.getString(R.string.ad_timeout_remind),
                                RemoteConfigManager.getInstance().configClient.getLong("reward_invalid_remind_duration") / 60000), 10000);
            }
        }, RemoteConfigManager.getInstance().getRewardValidPeriod() - RemoteConfigManager.getInstance().configClient.getLong("reward_invalid_remind_duration"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.showToast(MainActivity.this.getResources()
                        .getString(R.string.ad_timeout_notification),
                        10000);
                AssistantApplication.instance.getRemoteConfig().setRewardState(false);
                DeviceUtils.putBooleanSetting("lengthen_trackline", false);
                DeviceUtils.putBooleanSetting("bank_shot", false);
                DeviceUtils.setGuidelineStyle("thin");
                AssistantApplication.instance.getRemoteConfig().setAssistLineOpen(false);
                AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(false);
                AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(0);
            }
        }, RemoteConfigManager.getInstance().getRewardValidPeriod());
        AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(false);
        AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(0);
        launchEightBallPool();
    }

    public final void startAdLoading() {
        // if the ad adapter is not initialized or the video is not ready yet, show a progress dialog
        if (!AssistantApplication.instance.getCallback().isInitialized() ||
                !AssistantApplication.instance.getCallback().isAdReady()) {

            EventTracker.track("reward_ad_not_loaded", new HashMap<>());
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setStyle(LoadingDialog.Style.ANNULAR_DETERMINATE);
            loadingDialog.maxProgress = 100;
            loadingDialog.label = getString(R.string.loading_ad_video);
            loadingDialog.detailsLabel = getString(R.string.wait);
            loadingDialog.cancellable = true;
            loadingDialog.animationSpeed = 2;
            loadingDialog.dimAmount = 0.5f;

            adLoadingDialog = loadingDialog;
            adLoadingProgress = 0;
            adLoadingDialog.setProgress(adLoadingProgress);
            if (!adLoadingDialog.isShowing()) {
                adLoadingDialog.dialog.show();
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickAdLoading(MainActivity.this);
                }
            }, 1000);

            return;
        }

        AssistantApplication.instance.getCallback().showAd();
    }

    public static void advanceAdLoadingProgress(MainActivity activity) {
        activity.startAdLoading();
    }

    public static void tickAdLoading(MainActivity activity) {
        if (activity.adLoadingDialog != null && activity.adLoadingDialog.isShowing()) {
            activity.adLoadingDialog.setProgress(++activity.adLoadingProgress);
            if (activity.adLoadingProgress >= 100) {
                activity.adLoadingDialog.dismiss();
                activity.activatePremium();
                activity.showRewardOrWaitDialog();
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new MainActivityUpdateTask(activity), 1000);
            }
        }
    }

    public int adLoadingProgress = 0;

    public final boolean supportsRewardVideo() {
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        return remoteConfigManager.configClient.getBoolean("support_reward_video");
    }

    public final void showRewardOrWaitDialog() {

        if (DeviceUtils.isPaid()) {
            AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(DeviceUtils.isBankShot());
            String guidelineStyle = DeviceUtils.getGuidelineStyle();
            if (guidelineStyle.equalsIgnoreCase("thick")) {
                AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(1);
            } else {
                AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(0);
            }

            launchEightBallPool();
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (!AssistantApplication.instance.isServerTimeReady() ||
                !AssistantApplication.instance.getCallback().isInitialized() && supportsRewardVideo()) {
            EventTracker.track("main_page_show_waiting_network_dialog", new HashMap<>());
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setStyle(LoadingDialog.Style.SPIN_INDETERMINATE);
            loadingDialog.label = getString(R.string.waiting_network);
            loadingDialog.detailsLabel = getString(R.string.wait);
            loadingDialog.cancellable = true;
            loadingDialog.animationSpeed = 2;
            loadingDialog.dimAmount = 0.5f;
            networkWaitDialog = loadingDialog;
            if (!networkWaitDialog.isShowing()) {
                networkWaitDialog.dialog.show();
            }

            // 30s timeout check
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (networkWaitDialog != null && networkWaitDialog.isShowing()
                            && !isFinishing() && !isDestroyed()) {
                        networkWaitDialog.dismiss();
                        DeviceUtils.showToast(getString(R.string.time_invalid), 5000);
                        EventTracker.track("main_page_network_error", new HashMap<>());
                    }
                }
            }, 30000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNetworkAndShowReward(MainActivity.this);
                }
            }, 3000);

            return;
        }

        boolean needRefill = false;
        String message = getString(R.string.enable_feature_message);
        if (supportsRewardVideo()) {
            boolean firstFree = DeviceUtils.getBooleanSetting("first_free", true);
            if (firstFree) {
                DeviceUtils.putBooleanSetting("first_free", false);
                activatePremium();
                needRefill = true;
                message = getString(R.string.enable_feature_message);
            } else if (AssistantApplication.instance.getRemoteConfig().rewardGranted) {
                message = String.format(getString(R.string.ad_rewarded_remind),
                        RemoteConfigManager.getInstance().getRewardValidPeriod() / 60000);
            }
        }

        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.params.style = AppDialog.Style.ALERT;
        builder.params.title = getString(R.string.enable_feature_title);
        builder.params.message = Html.fromHtml(message);
        builder.addButton(getResources().getString(R.string.try_premium),
                getResources().getColor(R.color.p_button_text_color),
                getResources().getColor(R.color.p_button_bg_color),
                AppDialog.ButtonRole.POSITIVE,
                AppDialog.Alignment.JUSTIFIED,
                (dialog, which) -> {
                    returnedFromPremium = true;
                    startActivity(new Intent(this, VerticalPremiumActivity.class));
                    EventTracker.track("launch_continue_dialog_try_premium", new HashMap<>());
                });

        if (supportsRewardVideo()) {
            if (!AssistantApplication.instance.getRemoteConfig().rewardGranted && AssistantApplication.instance.getRewardBalance() >= RemoteConfigManager.getInstance().configClient.getLong("reward_ad_quota")) {
                builder.addButton(getString(R.string.ad_watch_a_video),
                        getResources().getColor(R.color.s_button_text_color),
                        getResources().getColor(R.color.s_button_bg_color),
                        AppDialog.ButtonRole.POSITIVE,
                        AppDialog.Alignment.JUSTIFIED,
                        (dialog, which) -> {
                            EventTracker.track("reward_reach_limit", new HashMap<>());
                            String msg = getString(R.string.out_of_reward);
                            try {
                                DeviceUtils.showToast(msg, Toast.LENGTH_LONG);
                            } catch (WindowManager.BadTokenException e) {
                            }
                        });

            } else if (AssistantApplication.instance.getRemoteConfig().rewardGranted) {
                if (needRefill) {
                    builder.addButton(String.format(getString(R.string.try_for),
                            RemoteConfigManager.getInstance().getRewardValidPeriod() / 60000),
                            getResources().getColor(R.color.s_button_text_color),
                            getResources().getColor(R.color.s_button_bg_color),
                            AppDialog.ButtonRole.POSITIVE,
                            AppDialog.Alignment.JUSTIFIED,
                            (dialog, which) -> {
                                EventTracker.track("reward_continue_dialog_show", new HashMap<>());
                                dialog.dismiss();
                                scheduleRewardTimeout();
                            });
                } else {
                    builder.addButton(getString(R.string.btn_continue),
                            getResources().getColor(R.color.s_button_text_color),
                            getResources().getColor(R.color.s_button_bg_color),
                            AppDialog.ButtonRole.POSITIVE,
                            AppDialog.Alignment.JUSTIFIED,
                            (dialog, which) -> {
                                EventTracker.track("reward_continue_dialog_show", new HashMap<>());
                                dialog.dismiss();
                                scheduleRewardTimeout();
                            });
                }
            } else {
                builder.addButton(getString(R.string.ad_watch_a_video),
                        getResources().getColor(R.color.s_button_text_color),
                        getResources().getColor(R.color.s_button_bg_color),
                        AppDialog.ButtonRole.POSITIVE,
                        AppDialog.Alignment.JUSTIFIED,
                        (dialog, which) -> {
                            dialog.dismiss();
                            EventTracker.track("launch_continue_dialog_view_video", new HashMap<>());
                            Handler handler = new Handler();
                            handler.postDelayed(new MainActivitySyncTask(this), 200);
                        });
            }
        }
        builder.show();
        EventTracker.track("launch_continue_dialog_show", new HashMap<>());

    }

    public static void checkNetworkAndShowReward(MainActivity activity) {
        if (activity.networkWaitDialog == null || !activity.networkWaitDialog.isShowing()
                || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (AssistantApplication.instance.isServerTimeReady() &&
                (AssistantApplication.instance.getCallback().isInitialized() || !activity.supportsRewardVideo())) {
            activity.networkWaitDialog.dismiss();
            activity.showRewardOrWaitDialog();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new MainActivityRefreshTask(activity), 3000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (AssistantApplication.instance.getCallback() == null) {

            RemoteConfigManager.AdProvider adProvider =
                    RemoteConfigManager.getInstance().configClient
                            .getString("ads_engine")
                            .equalsIgnoreCase("ADMOB") ? RemoteConfigManager.AdProvider.AD_MOB : RemoteConfigManager.AdProvider.APP_LOVIN;
            if (adProvider == RemoteConfigManager.AdProvider.AD_MOB) {
                AssistantApplication.instance.setCallback(new AdMobAdapter(this));
            } else {
                AssistantApplication.instance.setCallback(new AppLovinAdapter(this));
            }
            NetworkAdapter callback = AssistantApplication.instance.getCallback();
            RewardAdReporter rewardAdReporter = new RewardAdReporter(AssistantApplication.instance.getCallback().getNetworkName());
            callback.listeners.add(rewardAdReporter);
            AssistantApplication.instance.getCallback().listeners.add(this);
            if (RemoteConfigManager.getInstance().configClient.getBoolean("support_reward_video")) {
                AssistantApplication.instance.getCallback().initialize();
            }
        } else {
            AssistantApplication.instance.getCallback().listeners.add(this);
        }
        hideSystemUi();
        bottomButton = findViewById(R.id.bottom_tv);
        bottomButton.setOnClickListener(this);
        paymentDescription = findViewById(R.id.payment_description);
        rateUsText = findViewById(R.id.rate_us);
        findViewById(R.id.start_game_btn).setOnClickListener(this);
        findViewById(R.id.switch_button).setOnClickListener(this);
        SwitchButton switchButton = findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(this);
        rateUsText.setOnClickListener(this);

        BillingManager billingManager = new BillingManager(this);
        PremiumIntroController billingCallback = new PremiumIntroController(this);
        billingManager.acknowledgeCallback = billingCallback;
        PurchaseQueryListener inventoryCallback = new PurchaseQueryListener(billingManager);
        billingManager.billingClient.startConnection(inventoryCallback);

        EventTracker.track("main_page_show", new HashMap<>());
        if (!DeviceUtils.hasSetting("recommend_rating") && (DeviceUtils.isPaid() || (RemoteConfigManager.getInstance().configClient.getBoolean("enable_rewarded_user_vote") &&
                DeviceUtils.getIntSetting("rewarded_video_view_count", 0) > 2))) {
            int count = DeviceUtils.getIntSetting("launch_count", 0);
            if (count % 2 == 0) {
                EventTracker.track("main_page_rate_me_button_show", new HashMap<>());
                RatingDialog ratingDialog = new RatingDialog(this);
                ratingDialog.show();
            }
            ++count;
            DeviceUtils.putIntSetting("launch_count", count);
        }

        refreshPremiumState();

        AssistantApplication.instance.getRemoteConfig().setRewardState(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ResolveInfo info = DeviceUtils.getLauncherActivity("com.miniclip.eightballpool");
                if (info != null) EventTracker.track("app_has_8_ball_pool", new HashMap<>());
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
            adLoadingDialog.dismiss();
            adLoadingDialog = null;
        }
        if (networkWaitDialog != null && networkWaitDialog.isShowing()) {
            networkWaitDialog.dismiss();
            networkWaitDialog = null;
        }
        if (AssistantApplication.instance.getCallback() != null) {
            AssistantApplication.instance.getCallback().listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adLoadingDialog != null) {
            if (adLoadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                adLoadingDialog.dismiss();
                adLoadingDialog = null;
            }
        }
        if (networkWaitDialog != null) {
            if (networkWaitDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                networkWaitDialog.dismiss();
                networkWaitDialog = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        applyFullscreen(this);
        refreshPremiumState();
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        remoteConfigManager.fetchRemoteConfig();
        super.onResume();
        if (!DeviceUtils.isPaid()) {
            BillingManager billingManager = new BillingManager(this);
            PurchaseListener purchaseListener = new PurchaseListener() {
                @Override
                public void onProductsLoaded(List<ProductInfo> products) {
                    ProductInfo info = products.get(0);
                    TextView paymentDescription = findViewById(R.id.payment_description);
                    String tipTemplate = getResources().getString(R.string.premium_tip);
                    String tipText = String.format(tipTemplate, info.json.optString("price"));
                    paymentDescription.setText(tipText);
                }

                @Override
                public void onNetworkError() {
                }
            };
            billingManager.purchaseListener = purchaseListener;
            billingManager.startConnection();
        }

        if (returnedFromPremium) {
            returnedFromPremium = false;
            if (DeviceUtils.isPaid()) {
                AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(DeviceUtils.isBankShot());
                String guidelineStyle = DeviceUtils.getGuidelineStyle();
                if (guidelineStyle.equalsIgnoreCase("thick")) {
                    AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(1);
                } else {
                    AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(0);
                }

                launchEightBallPool();
            }
        }
    }

    @Override
    public void onRewardEarned() {
        activatePremium();
    }

    public static void retryRewardDialog(MainActivity activity) {
        activity.showRewardOrWaitDialog();
    }

    @Override
    public void onInitSucceeded() {
    }

    public static void refreshPremiumUi(MainActivity activity) {
        activity.refreshPremiumState();
    }

    @Override
    public void onInitFailed(int errorCode, String errorMessage) {
        long now = System.currentTimeMillis();
        if (now - retryWindowStart > 300000L) {
            retryWindowStart = now;
            retryCount = 0;
        }
        if (retryCount++ < 3) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AssistantApplication.instance.getCallback().initialize();
                }
            }, 1000);
        }
    }

    @Override
    public void onAdLoaded() {
        if (adLoadingDialog != null) {
            if (adLoadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                adLoadingDialog.dismiss();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceAdLoadingProgress(MainActivity.this);
                    }
                }, 200);
            }
            adLoadingDialog = null;
        }
    }

    @Override
    public void onAdLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onAdOpened() {
        DeviceUtils.putIntSetting("rewarded_video_view_count",
                DeviceUtils.getIntSetting("rewarded_video_view_count", 0) + 1);
    }

    @Override
    public void onAdClosed() {
        loadNextAd(this);
        if (AssistantApplication.instance.getRemoteConfig().rewardGranted) {
            showRewardOrWaitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_tv:
                EventTracker.track("main_page_try_premium_button_click", new HashMap<>());
                BillingManager billingManager = new BillingManager(this);
                BillingCallback billingListener = new BillingCallback() {
                    @Override
                    public void onSuccess() {
                        HashMap<String, Object> eventParams = new HashMap<>();
                        eventParams.put("source", MainActivity.this.getClass().getName());
                        EventTracker.track("subscribe_succeed", eventParams);
                        String msg = getString(R.string.pay_sec);
                        try {
                            DeviceUtils.showToast(msg, Toast.LENGTH_LONG);
                        } catch (WindowManager.BadTokenException e) {
                        }
                        AssistantApplication.instance.getRemoteConfig().premium = true;
                        DeviceUtils.putBooleanSetting("pay_status", true);
                        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
                        DeviceUtils.putBooleanSetting("bank_shot", true);
                        DeviceUtils.setGuidelineStyle("thick");
                        refreshPremiumUi(MainActivity.this);
                    }

                    @Override
                    public void onNetworkError() {
                        String msg = getString(R.string.pay_network_error);
                        try {
                            DeviceUtils.showToast(msg, Toast.LENGTH_LONG);
                        } catch (WindowManager.BadTokenException e) {
                        }
                    }

                    @Override
                    public void onPurchaseFailed() {
                        HashMap<String, Object> eventParams = new HashMap<>();
                        eventParams.put("source", MainActivity.this.getClass().getName());
                        EventTracker.track("subscribe_failed", eventParams);
                    }

                    @Override
                    public void onProductsLoaded(List<ProductInfo> products) {
                        ProductInfo info = products.get(0);
                        billingManager.launchBillingFlow(info);
                    }
                };

                billingManager.purchaseListener = billingListener;
                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("source", MainActivity.class.getName());
                EventTracker.track("subscribe_request", eventParams);
                billingManager.startConnection();
                break;
            case R.id.rate_us:
                EventTracker.track("main_page_rate_me_button_show", new HashMap<>());
                RatingDialog ratingDialog = new RatingDialog(this);
                ratingDialog.show();
                break;
            case R.id.start_game_btn:
                EventTracker.track("main_page_start_game_button_click", new HashMap<>());
                boolean canStart = DeviceUtils.isInitialized() && DeviceUtils.hasOverlayPermission(this);
                if (canStart) {
                    showRewardOrWaitDialog();
                } else {

                    boolean hasOverlayPermission = DeviceUtils.hasOverlayPermission(this);

                    if (hasOverlayPermission && DeviceUtils.hasSetting("permission_capture_showed")) {
                        OverlayPermissionHelper.getInstance().requestOverlayPermission(new PermissionDialogCallback(this));
                        return;
                    }

                    if (!DeviceUtils.hasSetting("permission_capture_showed")) {
                        DeviceUtils.putBooleanSetting("permission_capture_showed", true);
                    }

                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view1 = layoutInflater.inflate(R.layout.allow_permissions, null);
                    TextView view2 = view1.findViewById(R.id.permission_text);
                    String message = getString(R.string.permission_request);
                    view2.setText(Html.fromHtml(message));
                    AppDialog.Builder builder1 = new AppDialog.Builder(this);
                    builder1.params.style = AppDialog.Style.ALERT;
                    builder1.params.cancelable = false;
                    builder1.params.headerView = view1;
                    builder1.params.headerViewId = -1;
                    builder1.addButton(getResources().getString(R.string.ok),
                            getResources().getColor(R.color.p_button_text_color),
                            getResources().getColor(R.color.p_button_bg_color),
                            AppDialog.ButtonRole.POSITIVE,
                            AppDialog.Alignment.JUSTIFIED,
                            (dialog, which) -> {
                                EventTracker.track("grant_permissions_continue_button_click", new HashMap<>());
                                dialog.dismiss();
                                applyFullscreen(this);
                                OverlayPermissionHelper.getInstance().requestOverlayPermission(new PermissionNoopCallback(this));
                            });

                    EventTracker.track("grant_permissions_dialog_show", new HashMap<>());
                    builder1.show();
                }
                break;

            case R.id.switch_button:
                EventTracker.track("main_page_premium_switch_button_click", new HashMap<>());
                SwitchButton switchButton = findViewById(R.id.switch_button);
                if (switchButton.isChecked()) {
                    BillingManager billingManager2 = new BillingManager(this);
                    PremiumIntroController billingCallback2 = new PremiumIntroController(this);
                    billingManager2.acknowledgeCallback = billingCallback2;
                    PurchaseQueryListener inventoryCallback2 = new PurchaseQueryListener(billingManager2);
                    billingManager2.billingClient.startConnection(inventoryCallback2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchChanged(SwitchButton buttonView, boolean isChecked) {
        EventTracker.track("main_page_premium_switch_button_click", new HashMap<>());
        if (isChecked && !DeviceUtils.isPaid()) {

            startActivity(new Intent(this, VerticalPremiumActivity.class));
        }
    }
}
