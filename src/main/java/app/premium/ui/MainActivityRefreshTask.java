/*
 * Runnable that calls MainActivity.checkNetworkAndShowReward on the activity captured at
 * construction, keeping a strong reference to it.
 */
package app.premium.ui;

import com.dalrizo.bankshooter.activity.MainActivity;

public class MainActivityRefreshTask implements Runnable {
    public final MainActivity activity;

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.checkNetworkAndShowReward(activity);
    }
}
