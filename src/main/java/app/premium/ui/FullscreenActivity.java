/*
 * Activity base that hides the navigation bar with sticky immersive flags, either on itself or on
 * another activity passed in.
 */
package app.premium.ui;

import android.app.Activity;
import android.view.View;

public class FullscreenActivity extends Activity {
    // hide the navigation bar in sticky immersive mode
    public void hideSystemUi() {
        try {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike hideSystemUi, this method does not catch exceptions, so any failure reaches the
     * caller.
     */
    public void applyFullscreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }
}
