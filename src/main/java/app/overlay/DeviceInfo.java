package app.overlay;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {

    public static final String systemProperty;

    static {
        systemProperty = Build.PRODUCT.toLowerCase();
    }

    /**
     * Read once at class load and lower-cased, so comparisons against these fields must use
     * lower-case literals.
     */
    public static final String model = Build.MODEL.toLowerCase();
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static final String display = Build.DISPLAY.toLowerCase();

    /**
     * Returns one of the Surface.ROTATION_* values for the default display.
     */
    public static int getDisplayRotation(Context ctx) {
        return ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Holds either "VIVO" or the upper-cased manufacturer; null means the check has not run yet.
     */
    public static String romCache;

    // The device counts as vivo when the ro.vivo.os.version property is set; the result is cached.
    public static boolean isVivo() {
        if (romCache != null) {
            return romCache.equals("VIVO");
        } else {
            BufferedReader reader = null;
            String rom = null;
            try {
                // If the property is missing, getprop prints an empty line, so rom ends up empty
                // and the manufacturer check decides.
                Process p = Runtime.getRuntime().exec("getprop " + "ro.vivo.os.version");
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                rom = reader.readLine();
                reader.close();
            } catch (IOException e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(rom)) {
                romCache = "VIVO";
                return romCache.equals("VIVO");
            } else {
                // Upper-cased so a manufacturer reported as "vivo" or "Vivo" still matches "VIVO".
                romCache = Build.MANUFACTURER.toUpperCase();
                return romCache.equals("VIVO");
            }
        }
    }

}
