/*
 * Runs the capture pipeline end to end on a 640x360 landscape display. setUp nulls the singletons
 * and sets flags on the shared SettingsState. It then builds the router through GameLogicCenter
 * and takes its FloatingBallController. Each test sends synthetic bitmaps through sendScreenshot
 * and drains the main looper. frame paints the scene, confirm sends the same frame twice with
 * lastDetectTime moved 5000 ms back so the area is accepted, and lit reads back pixels that
 * drawLines rendered. The tests check the accepted area, which windows are attached and where the
 * guideline is drawn.
 */
package app.evnorel.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.dalrizo.bankshooter.AssistantApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.anchor.detect.LocationAnchorDetector;
import app.assist.guideline.view.AssistLineView;
import app.display.DeviceUtils;
import app.game.control.GameLogicCenter;
import app.overlay.FloatWindowManager;
import app.state.observer.SettingsState;

/**
 * At mdpi one dp is one pixel, so the screen matches the 640x360 frame pixel for pixel. NATIVE
 * graphics make setPixel and Canvas drawing real, so lit can read what drawLines painted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvnoRelCaptureTest {
    SettingsState state;
    EvnoRelCapture capture;
    FloatingBallController ctl;

    @Before
    public void setUp() {
        // These singletons outlive a single test in the same process, so they are nulled and
        // getInstance builds fresh ones that read this test's settings.
        GameLogicCenter.instance = null;
        FloatWindowManager.instance = null;
        LocationAnchorDetector.instance = null;
        // The code under test reads these flags from the same object, and the last test reads
        // authCompleted back from it.
        state = AssistantApplication.instance.getRemoteConfig();
        state.authCompleted = false;
        state.assistLineOpen = true;
        state.assistLineVisible = false;
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        GameLogicCenter.getInstance().setup();
        capture = (EvnoRelCapture) GameLogicCenter.getInstance().gameRouter;
        ctl = (FloatingBallController) capture.listener;
        // Overwrites any anchor an earlier test saved under this detector's key, so detection
        // starts without a remembered position.
        DeviceUtils.putStringSetting(capture.anchorDetector.anchorKey(capture.anchorDetector.context), "");
    }

    // Black frame, green picture from x=left, white cue ball, cyan aim circle at (300,180),
    // yellow short line at 45 degrees, blue one at 315 (Moz's pixel convention).
    static Bitmap frame(int left, boolean ball) {
        Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // Only columns left..559 are painted, so the margin left of x=left and the strip from 560
        // on stay black. confirm(80) therefore yields the Rect(80,0,560,360) asserted later. Rows
        // more than 4 px from y=180 are green. Inside that 9-row band, x 196..204 is white when
        // ball is true and x 296..304 is cyan.
        for (int x = left; x < 560; x++)
            for (int y = 0; y < 360; y++)
                b.setPixel(x, y, Math.abs(y - 180) > 4 ? 0xFF006400 : x > 195 && x < 205 && ball ? Color.WHITE
                        : x > 295 && x < 305 ? Color.CYAN : 0xFF006400);
        // Draws two 13-pixel diagonals, from (308,188) to (320,200) and from (308,172) to
        // (320,160). Because y grows downward, yellow runs down-right and blue runs up-right.
        for (int i = 8; i <= 20; i++) {
            b.setPixel(300 + i, 180 + i, Color.YELLOW);
            b.setPixel(300 + i, 180 - i, Color.BLUE);
        }
        return b;
    }

    void feed(Bitmap b) {
        // Whatever this call posts to the main looper runs in the idle call that follows, before
        // the test asserts anything.
        GameLogicCenter.getInstance().sendScreenshot(b, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirm(int left) {
        feed(frame(left, true));
        // Moving the last detection time 5000 ms back makes the next identical frame count as five
        // seconds later without waiting.
        capture.lastDetectTime -= 5000;
        feed(frame(left, true));
    }

    /**
     * Checks the 3x3 block around the truncated point for any non-transparent pixel, so a line
     * that lands one pixel off still counts. A point within a pixel of the bitmap edge makes
     * getPixel throw.
     */
    static boolean lit(Bitmap b, float x, float y) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (Color.alpha(b.getPixel((int) x + dx, (int) y + dy)) > 0) return true;
        return false;
    }

    @Test
    public void frameThroughSessionDrawsLinesBankedOnlyWithBankShot() {
        confirm(80);
        AssistLineView overlay = ctl.overlay;
        assertTrue(overlay.isAttachedToWindow());
        // The accepted area is the painted columns 80..559 over the full height, leaving out both
        // black parts.
        assertEquals(new Rect(80, 0, 560, 360), ctl.gameInfo.coordinate);

        // the aim circle in window coordinates
        float ox = 300 - overlay.margin, oy = 180;
        Rect wall = overlay.insetBounds;               // where the banked line meets the cushion
        // A 45-degree line covers equal x and y, so it meets the cushion at ox + (wall.bottom -
        // oy). If wall.bottom were 340, the hit would lie 160 px right of the aim circle.
        float hitX = ox + (wall.bottom - oy);
        // The width comes from the overlay's layout params because window x is the frame x shifted
        // by margin.
        Bitmap plain = Bitmap.createBitmap(overlay.layoutParams.width, 360, Bitmap.Config.ARGB_8888);
        overlay.drawLines(new Canvas(plain));
        assertTrue(lit(plain, ox + 40, oy + 40));          // short line 1 at 45
        assertTrue(lit(plain, ox + 40, oy - 40));          // short line 2 at 315
        assertTrue(lit(plain, hitX + 8, wall.bottom + 8)); // goes on through the cushion
        // With the flag off, nothing is drawn up-right of the hit point, so no rebound is drawn.
        assertFalse(lit(plain, hitX + 40, wall.bottom - 40));

        // With this flag set, the same drawLines call draws the 315-degree rebound in place of the
        // line through the cushion.
        state.assistLineVisible = true;
        Bitmap banked = Bitmap.createBitmap(plain.getWidth(), 360, Bitmap.Config.ARGB_8888);
        overlay.drawLines(new Canvas(banked));
        assertTrue(lit(banked, ox + 40, oy + 40));
        assertTrue(lit(banked, hitX + 40, wall.bottom - 40)); // rebound at 315
        assertFalse(lit(banked, hitX + 8, wall.bottom + 8));
    }

    @Test
    public void blackFrameMustMatchTwiceFiveSecondsApart() {
        feed(frame(80, true));
        feed(frame(80, true));                 // within five seconds: waits
        capture.lastDetectTime -= 5000;
        feed(frame(100, true));                // moved: the check starts over
        // The new rectangle replaces the old one. With no second match yet, the overlay stays
        // detached.
        assertEquals(new Rect(100, 0, 560, 360), capture.blackRect);
        assertFalse(ctl.overlay.isAttachedToWindow());
        // A second frame of the moved rectangle, five seconds after the first, is the match that
        // attaches the overlay.
        capture.lastDetectTime -= 5000;
        feed(frame(100, true));
        assertTrue(ctl.overlay.isAttachedToWindow());
    }

    @Test
    public void lostBallHidesViewsAndEngineErrorStopsDetection() {
        confirm(80);
        assertTrue(ctl.floatingBall.isAttachedToWindow());
        // With no white ball, the guideline window is removed but the floating ball stays
        // attached.
        feed(frame(80, false));
        assertFalse(ctl.overlay.isAttachedToWindow());
        assertTrue(ctl.floatingBall.isAttachedToWindow());
        feed(frame(80, true));                 // the ball is back: the guideline shows again
        assertTrue(ctl.overlay.isAttachedToWindow());

        Bitmap broken = frame(80, true);
        // A recycled bitmap makes pixel reads fail, forcing an error inside detection. The test
        // expects authCompleted to be set and internal_error to be stored.
        broken.recycle();
        feed(broken);
        assertTrue(state.authCompleted);
        assertTrue(DeviceUtils.getBooleanSetting("internal_error", false));
    }
}
