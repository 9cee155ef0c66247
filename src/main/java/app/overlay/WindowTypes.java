package app.overlay;

import android.os.Build;
import android.view.WindowManager;

/**
 * Picks the overlay window type based on SDK level.
 */
public class WindowTypes {
    /**
     * From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older levels fall back to
     * TYPE_SYSTEM_ALERT.
     */
    public static int overlayType() {
        if (Build.VERSION.SDK_INT >= 26) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
}
