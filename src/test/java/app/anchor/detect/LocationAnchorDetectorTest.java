/*
 * Tests LocationAnchorDetector's two-call calibration. The first loadCachedOrDetect shows marker
 * windows and returns null. A second call, once the markers had time to settle, finds three
 * highlight-coloured 2×2 markers in a 640×360 frame and returns the offsets and scale. The result
 * is stored as "left_scale" under a key built from the display rotation and screen size, and a
 * later session reads it back with no frame at all. setUp blanks that key so each test detects
 * afresh.
 */
package app.anchor.detect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;

import com.dalrizo.bankshooter.AssistantApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.display.DeviceUtils;
import app.view.overlay.OverlayPainter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationAnchorDetectorTest {
    LocationAnchorDetector det;
    String key;

    @Before
    public void setUp() {
        LocationAnchorDetector.instance = null;
        OverlayPainter.LINE_WIDTH = 2;
        det = fresh();
        // The key must match the one the detector builds from the rotation and the 640×360 size
        // that fresh sets.
        key = "anchor_" + det.windowManager.getDefaultDisplay().getRotation() + "_640_360";
        DeviceUtils.putStringSetting(key, "");
    }

    /**
     * Resets the singleton and injects the context, window manager and screen size, as a new
     * session would see them.
     */
    LocationAnchorDetector fresh() {
        LocationAnchorDetector.instance = null;
        LocationAnchorDetector d = LocationAnchorDetector.getInstance();
        d.context = AssistantApplication.instance;
        d.windowManager = (WindowManager) d.context.getSystemService(Context.WINDOW_SERVICE);
        d.screenWidth = 640;
        d.screenHeight = 360;
        return d;
    }

    // 2x2 markers with their top-left corners at a and b and their bottom-right corner at c.
    static Bitmap frame(int ax, int ay, int bx, int by, int cx, int cy) {
        Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // The third marker starts one pixel up and left, so its bottom-right pixel lands exactly
        // on (cx, cy).
        int[][] at = {{ax, ay}, {bx, by}, {cx - 1, cy - 1}};
        for (int[] p : at)
            for (int i = 0; i < 4; i++) b.setPixel(p[0] + i % 2, p[1] + i / 2, OverlayPainter.HIGHLIGHT_COLOR);
        return b;
    }

    AnchorResult detect(Bitmap b) {
        assertNull(det.loadCachedOrDetect(b));           // starts the clock and shows the markers
        idle();
        assertTrue(det.windowsAdded && det.thirdView.isAttachedToWindow());
        // Backdating the start time stands in for waiting, so the second call treats the markers
        // as settled.
        det.detectStartTime = System.currentTimeMillis() - 2500; // the markers had 2.5 s to settle
        AnchorResult r = det.loadCachedOrDetect(b);
        idle();
        assertNull(det.firstView);                        // markers removed once found
        assertTrue(det.resultReady);
        return r;
    }

    @Test
    public void identityFrame() {
        // Markers at the corner, the centre (320, 180) and (519, 359) give no offset and scale 1,
        // so no adjustment is enabled.
        AnchorResult r = detect(frame(0, 0, 320, 180, 519, 359));
        assertEquals(0, r.leftOffset);
        assertEquals(0, r.topOffset);
        assertEquals(1f, r.scale, 0f);
        assertFalse(det.adjustEnabled);
        assertEquals("0_1.0", DeviceUtils.getConfigString(key));
    }

    @Test
    public void shiftedScaledFrameIsStoredPerRotationAndSize() {
        AnchorResult r = detect(frame(40, 3, 328, 165, 507, 326));
        assertEquals(40, r.leftOffset);
        assertEquals(3, r.topOffset);
        assertEquals(640f / 587, r.scale, 1e-6f);
        assertTrue(det.adjustEnabled);
        // The stored scale is the float's own string form, so concatenating the same float
        // reproduces it exactly.
        assertEquals("40_" + (640f / 587), DeviceUtils.getConfigString(key));

        // the next session reads it back without detecting
        det = fresh();
        // A null frame works because the stored result is returned before any detection.
        AnchorResult again = det.loadCachedOrDetect(null);
        assertEquals("40_" + (640f / 587), det.resultToString(again));
        det = fresh();
        // A different width changes the key, so nothing is found and null comes back.
        det.screenWidth = 800;                            // another screen size: none stored
        assertNull(det.loadCachedOrDetect(null));
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
