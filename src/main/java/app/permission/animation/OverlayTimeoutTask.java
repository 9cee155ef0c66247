/*
 * A Runnable that, when it fires, logs a guide-timeout event and closes the overlay animation
 * activity, unless that activity is already finishing or destroyed.
 */
package app.permission.animation;

import com.dalrizo.bankshooter.permission.activity.OverlayAnimationActivity;

import java.util.HashMap;

import app.tracking.EventTracker;

public class OverlayTimeoutTask implements Runnable {

    public final OverlayAnimationActivity activity;

    public OverlayTimeoutTask(OverlayAnimationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        EventTracker.track("request_floating_window_permission_guide_timeout", new HashMap<>());
        activity.finish();
        // Passing 0, 0 suppresses the exit animation.
        activity.overridePendingTransition(0, 0);
    }


}
