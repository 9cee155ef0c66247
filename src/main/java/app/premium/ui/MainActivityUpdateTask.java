/*
 * Runnable that calls MainActivity.tickAdLoading on the activity captured at construction, keeping
 * a strong reference to it.
 */
package app.premium.ui;

import com.dalrizo.bankshooter.activity.MainActivity;

public class MainActivityUpdateTask implements Runnable {
    public final MainActivity activity;

    public MainActivityUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.tickAdLoading(activity);
    }
}
