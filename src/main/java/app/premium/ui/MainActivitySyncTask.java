/*
 * Runnable that calls MainActivity.advanceAdLoadingProgress on the activity captured at
 * construction, keeping a strong reference to it.
 */
package app.premium.ui;

import com.dalrizo.bankshooter.activity.MainActivity;

public class MainActivitySyncTask implements Runnable {
    public final MainActivity activity;

    public MainActivitySyncTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.advanceAdLoadingProgress(activity);
    }
}
