/*
 * Static helpers for device and overlay-permission checks: reading a system property through the
 * getprop shell command, detecting MIUI from whether its version property is non-empty, opening a
 * permission editor screen, and querying an app-op by reflection. Each helper catches its own
 * exceptions and falls back to null, false or finishing the activity instead of throwing.
 */
package app.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.display.DeviceUtils;

public class PermissionUtils {

    /**
     * Returns only the first line that getprop prints, or null if the command fails with an I/O
     * error or prints nothing; isMiui passes the result through TextUtils.isEmpty, so null and an
     * empty line both count as absent.
     */
    public static String getSystemProperty(String name) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static boolean requestMiuiPermissionEditor(final Activity activity, final int requestCode) {
        try {
            // From API 23 onward, the generic overlay request in DeviceUtils is used instead of
            // the MIUI-specific editor intent.
            if (Build.VERSION.SDK_INT >= 23) {
                return DeviceUtils.requestOverlayPermission(activity, requestCode);
            }
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.setComponent(componentName);
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            return false;
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkOverlayOp(Context context) {
        boolean result = false;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = appOpsManager.getClass();
            // Looks up checkOp(int, int, String) by reflection and calls it with op code 24, the
            // calling uid and this package's name, then casts the returned object back to int.
            int mode = (int) clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class).invoke(appOpsManager,
                    24, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts as granted; any exception leaves the result false.
            result = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
