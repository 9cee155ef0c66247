package app.premium.ui;

import android.app.Activity;

public class FullscreenActivity extends Activity {
    // 4098: hide the navigation bar in sticky immersive mode
    public void hideSystemUi() {
        // Failures are ignored so onCreate continues without a window.
        try {
            this.getWindow().getDecorView().setSystemUiVisibility(4098);
        } catch (Exception e) {
        }
    }

    /**
     * Same flags as hideSystemUi, but applied to another activity and without the exception guard.
     */
    public void applyFullscreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(4098);

    }
}
