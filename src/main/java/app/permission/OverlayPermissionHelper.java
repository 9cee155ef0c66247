/*
 * Runs an overlay-permission request and reports the result through a callback it stores in an
 * instance field. requestOverlayPermission saves the callback and then does one of three things:
 * it grants at once, it launches the overlay request screen, or, when DeviceUtils is not yet
 * initialized, it launches the capture request screen first. checkOverlayPermission checks again
 * later and notifies the callback saved by the most recent request, so before any request there is
 * no one to notify.
 */
package app.permission;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.permission.activity.RequestCaptureActivity;
import com.dalrizo.bankshooter.permission.activity.RequestOverlayActivity;

import app.display.DeviceUtils;

public class OverlayPermissionHelper {


    public static OverlayPermissionHelper instance;
    public PermissionCallback callback;

    /**
     * Creates the shared helper lazily and takes the class lock only while the instance is still
     * null.
     */
    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    public void requestOverlayPermission(PermissionCallback callback) {
        this.callback = callback;
        if (DeviceUtils.isInitialized()) {
            boolean granted = DeviceUtils.hasOverlayPermission(AssistantApplication.instance);
            if (granted) {
                if (this.callback != null) {
                    this.callback.onGranted();
                }
            } else {
                RequestOverlayActivity.start(AssistantApplication.instance);
            }
        } else {
            RequestCaptureActivity.start(AssistantApplication.instance);
        }

    }

    public void checkOverlayPermission() {
        boolean granted = DeviceUtils.hasOverlayPermission(AssistantApplication.instance);
        if (granted) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            RequestOverlayActivity.start(AssistantApplication.instance);
        }
    }

    public interface PermissionCallback {

        void onGranted();

        void onDenied();
    }
}
