/*
 * Handles the result of an overlay-permission request for MainActivity. When permission is
 * granted, it retries the reward dialog through MainActivity.retryRewardDialog. When permission is
 * denied, it shows the permission-failed string as a long toast.
 */
package app.premium.ui;

import android.view.WindowManager;
import android.widget.Toast;

import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.MainActivity;

import app.display.DeviceUtils;
import app.permission.OverlayPermissionHelper;

public class PermissionDialogCallback implements OverlayPermissionHelper.PermissionCallback {
    public final MainActivity activity;

    public PermissionDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        MainActivity.retryRewardDialog(activity);
    }

    @Override
    public void onDenied() {
        String message = activity.getString(R.string.permission_failed_tip);

        // A BadTokenException from showing the toast is swallowed, so the denial path never throws
        // it.
        try {
            DeviceUtils.showToast(message, Toast.LENGTH_LONG);
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
