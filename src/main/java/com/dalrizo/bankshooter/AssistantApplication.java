/*
 * Process-wide holder reached through the static instance, which onCreate sets before any activity
 * or service is created. It keeps the settings state, the current NetworkAdapter, an in-memory
 * reward tally and a main-thread Handler.
 */
package com.dalrizo.bankshooter;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import ad.mediation.adapter.NetworkAdapter;
import app.state.observer.SettingsState;

/**
 * The app's Application: holds the one settings state, the rewarded-ad adapter and the count of
 * rewards granted in this process.
 */
public class AssistantApplication extends Application {

    public static AssistantApplication instance;

    public final SettingsState remoteConfig = new SettingsState();
    public NetworkAdapter callback;
    /**
     * Kept only in memory, so it starts again at zero with each new process.
     */
    public long rewardBalance = 0;
    public Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public SettingsState getRemoteConfig() {
        return remoteConfig;
    }

    public NetworkAdapter getCallback() {
        return callback;
    }

    public void setCallback(NetworkAdapter callback) {
        this.callback = callback;
    }

    public void addReward(long count) {
        rewardBalance += count;
    }

    public long getRewardBalance() {
        return rewardBalance;
    }

    /**
     * True once the first remote-config fetch has succeeded.
     */
    public boolean isServerTimeReady() {
        return remoteConfig.remoteConfigLoaded;
    }

    /**
     * Runs the action inline when already on the main thread, otherwise posts it to mainHandler,
     * which exists only after onCreate.
     */
    public void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
