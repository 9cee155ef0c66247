/*
 * Exercises the settings panel and the floating ball against SettingsState and the DeviceUtils
 * settings. The aim line needs premium or a running reward, while bank shot and the thick line
 * need premium. An unearned choice is undone, the panel detaches, the game pauses and the premium
 * activity starts, which assertGated checks. The ball test drags far past the screen edges to show
 * clamping to between 0 and screenHeight minus the ball's height. It also checks that a new ball
 * reuses the saved place and that setMoveEnable(false) freezes dragging.
 */
package app.assist.guideline.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.HorizontalPremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.display.DeviceUtils;
import app.overlay.FloatWindowManager;
import app.state.observer.SettingsState;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewsTest {
    AssistantApplication app;
    SettingsState state;

    @Before
    public void setUp() {
        // A fresh window manager keeps overlays attached by earlier tests from affecting this one.
        FloatWindowManager.instance = null;
        app = AssistantApplication.instance;
        state = app.getRemoteConfig();
        // Every gate input starts closed: not premium, no reward, not paused and no screenshot
        // permission.
        state.premium = false;
        state.rewardGranted = false;
        state.paused = false;
        state.screenshotEnabled = false;
        DeviceUtils.putBooleanSetting("lengthen_trackline", false);
        DeviceUtils.putBooleanSetting("bank_shot", false);
        DeviceUtils.setGuidelineStyle("thin");
        DeviceUtils.putStringSetting("saved_location", "");
    }

    /**
     * A gated choice detaches the panel, so each step builds and attaches a new one.
     */
    SettingsDialogView panel() {
        SettingsDialogView p = new SettingsDialogView(app);
        p.attachToWindow();
        idle();
        return p;
    }

    // the choice was undone, the panel closed and the game paused for the premium page
    void assertGated(SettingsDialogView p) {
        assertFalse(p.isAttachedToWindow());
        assertTrue(state.paused);
        assertEquals(HorizontalPremiumActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clearing the pause lets the next gated check show that pausing happened again.
        state.paused = false;
    }

    @Test
    public void gatesAndTip() {
        SettingsDialogView p = panel();
        // Without screenshot permission the tip asks for it; it changes to setting_tip once
        // refreshSwitches sees the permission.
        assertEquals(app.getString(R.string.setting_permission_tip), p.tipText.getText().toString());
        p.aimSwitch.setChecked(true);                       // unpaid, no reward
        assertFalse(p.aimSwitch.isChecked());
        assertFalse(DeviceUtils.isLengthenTrackline());
        assertGated(p);

        state.rewardGranted = true;                         // a running reward opens the aim line
        p = panel();
        p.aimSwitch.setChecked(true);
        assertTrue(DeviceUtils.isLengthenTrackline() && state.assistLineOpen && p.isAttachedToWindow());
        p.reflectionSwitch.setChecked(true);                // bank shot is premium only
        assertFalse(p.reflectionSwitch.isChecked());
        assertGated(p);
        p = panel();
        p.boldRadio.performClick();                         // so is the thick line
        assertTrue(p.thinRadio.isChecked() && !p.boldRadio.isChecked());
        assertEquals("thin", DeviceUtils.getGuidelineStyle());
        assertGated(p);

        state.premium = true;
        p = panel();
        p.reflectionSwitch.setChecked(true);
        p.boldRadio.performClick();
        assertTrue(DeviceUtils.isBankShot() && state.assistLineVisible);
        assertEquals("thick", DeviceUtils.getGuidelineStyle());
        // The thick style is recorded in the state as 1.
        assertEquals(1, state.guidelineStyle);
        state.screenshotEnabled = true;
        p.refreshSwitches();
        assertEquals(app.getString(R.string.setting_tip), p.tipText.getText().toString());
        p.findViewById(R.id.close).performClick();
        assertFalse(p.isAttachedToWindow());
        // Closing through the close button starts no activity, unlike a gated choice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ballDragIsClampedAndItsPlaceKept() {
        FloatingBallView ball = new FloatingBallView(app);
        ball.attachToWindow();
        idle();
        // The ball starts two thirds of the way down, using integer division.
        assertEquals(ball.screenHeight * 2 / 3, ball.layoutParams.y);
        touch(ball, MotionEvent.ACTION_DOWN, 100);
        // A 5000-pixel move overshoots every screen, so y is clamped to the bottom edge.
        touch(ball, MotionEvent.ACTION_MOVE, 100 + 5000);
        touch(ball, MotionEvent.ACTION_UP, 100 + 5000);
        int bottom = ball.screenHeight - ball.getHeight();
        assertEquals(bottom, ball.layoutParams.y);
        assertTrue(ball.isDragging());
        // Dragging still reads true right after release and clears within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(ball.isDragging());
        // A tolerance of 1 allows rounding in the saved position.
        assertEquals(bottom, new FloatingBallView(app).layoutParams.y, 1);

        touch(ball, MotionEvent.ACTION_DOWN, 300);
        touch(ball, MotionEvent.ACTION_MOVE, -5000);
        assertEquals(0, ball.layoutParams.y);
        ball.setMoveEnable(false);                          // as while the bubble shows
        touch(ball, MotionEvent.ACTION_MOVE, 300);
        assertEquals(0, ball.layoutParams.y);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void touch(FloatingBallView v, int action, float y) {
        // The arguments are down time, event time, action, x, y and meta state; x is fixed at 0,
        // so only y moves.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }
}
