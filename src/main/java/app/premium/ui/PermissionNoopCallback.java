/*
 * Overlay-permission callback that retries MainActivity's reward dialog on grant and does nothing
 * on denial, unlike PermissionDialogCallback, which shows a toast.
 */
package app.premium.ui;

import com.dalrizo.bankshooter.activity.MainActivity;

import app.permission.OverlayPermissionHelper;

public class PermissionNoopCallback implements OverlayPermissionHelper.PermissionCallback {
    public final MainActivity activity;

    public PermissionNoopCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        MainActivity.retryRewardDialog(this.activity);
    }

    @Override
    public void onDenied() {
    }
}
