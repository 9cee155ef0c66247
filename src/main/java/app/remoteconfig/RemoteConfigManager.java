/*
 * A lazily built singleton that wraps a remote configuration client. The constructor initializes
 * BaseCallback, gets the client from its component registry, submits a 60-second minimum fetch
 * interval to the client executor, and registers default values so reads such as
 * getRewardValidPeriod return something before any fetch. fetchRemoteConfig chains a cache read, a
 * conditional fetch, a BillingHost step and a FetchContinuation. On success it sets the
 * application's SettingsState flag once and notifies listeners.
 */
package app.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

import java.util.HashMap;

import app.BaseCallback;
import app.config.BillingHost;
import app.config.ConfigClient;
import app.config.ConfigProvider;
import app.config.ConfigSettings;
import app.config.FetchContinuation;
import app.config.SettingsCallable;
import app.config.fetch.ConfigFetcher;
import app.state.observer.SettingsState;

public class RemoteConfigManager {

    public static volatile RemoteConfigManager instance;
    public ConfigClient configClient;


    public RemoteConfigManager() {
        BaseCallback baseCallback = BaseCallback.getInstance();
        baseCallback.init();
        this.configClient = baseCallback.components.getService(ConfigProvider.class).get();


        ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
        settingsBuilder.minimumFetchIntervalInSeconds = 60L; // 最小抓取间隔（秒）
        ConfigSettings configurationSettings = new ConfigSettings(settingsBuilder, null);
        // The settings are applied as a task on the client's executor; the constructor does not
        // wait for the returned task.
        Tasks.call(configClient.executor, new SettingsCallable(configClient, configurationSettings));

        HashMap<String, Object> defaults = new HashMap<>();
        // 15 * 60 * 1000 evaluates to 900000, which is 15 minutes if read as milliseconds; it is
        // stored as an Integer, and getRewardValidPeriod reads it back through getLong.
        defaults.put("reward_valid_period", 15 * 60 * 1000);
        //奖励触发时，无效的提示时长
        defaults.put("reward_invalid_remind_duration", 2 * 60 * 1000);
        //是否支持激励弹窗广告
        defaults.put("support_reward_video", true);
        //弹窗广告配额
        defaults.put("reward_ad_quota", 4);
        //激励弹窗广告ID
        defaults.put("reward_ad_id", "ca-app-pub-0000000000000000/0000000000");
        //首页会员按钮文案
        defaults.put("premium_button_text",
                AssistantApplication.instance.getResources().getString(R.string.premium_button_text));
        //广告投票
        defaults.put("enable_rewarded_user_vote", false);
        //广告提供者
        defaults.put("ads_engine", "APPLOVIN");
        //用户引导是否为透明弹窗
        defaults.put("overlay_guide_transparent", true);
        configClient.setDefaults(defaults);
    }

    public static RemoteConfigManager getInstance() {
        if (null == instance) {
            synchronized (RemoteConfigManager.class) {
                if (null == instance) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public long getRewardValidPeriod() {
        return configClient.getLong("reward_valid_period");
    }

    public void fetchRemoteConfig() {
        configClient.ensureSetup();
        ConfigFetcher fetcher = configClient.fetcher;
        // Reads the interval stored in the fetcher's metadata preferences, falling back to
        // ConfigFetcher's default when none is stored.
        long cachedInterval = fetcher.metadata.preferences.getLong("minimum_fetch_interval_in_seconds",
                ConfigFetcher.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
        // 开发者模式下不限制抓取间隔
        long minimumFetchInterval = fetcher.metadata.preferences.getBoolean("is_developer_mode_enabled", false)
                ? 0L : cachedInterval;
        // The first continuation receives the cache task whatever its outcome, together with the
        // chosen interval, and passes both to fetchIfCacheExpired; each later stage runs only if
        // the stage before it succeeded.
        fetcher.fetchedConfigsCache.get()
                .continueWithTask(fetcher.executor,
                        task -> ConfigFetcher.fetchIfCacheExpired(fetcher, minimumFetchInterval, task))
                .onSuccessTask(BillingHost.INSTANCE)
                .onSuccessTask(configClient.executor, new FetchContinuation(configClient))
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    SettingsState settingsState = AssistantApplication.instance.getRemoteConfig();
                    // The flag makes the first successful fetch the only one that marks the state
                    // dirty and notifies remoteConfigState listeners; later successful fetches
                    // change nothing here.
                    if (!settingsState.remoteConfigLoaded) {
                        settingsState.remoteConfigLoaded = true;
                        settingsState.markDirty();
                        settingsState.notifyListeners("remoteConfigState", true);
                    }

                }
            }
        });
    }


    public enum AdProvider {
        APP_LOVIN,
        AD_MOB
    }

}
