/*
 * Tests the hint bubble next to the floating ball and how it hands over to the settings panel.
 * setUp empties the black_ball store through StoreReset, since the time of the last show lives
 * there. It also resets the window singleton and the shared SettingsState. showBubble builds a
 * controller, shows the ball, sends an empty BallsInfoEvent to updateOverlay and drains the
 * looper, and every bubble test starts from it. The tests cover the tap and close paths, the
 * three-minute limit across controllers, and a start where no bubble appears.
 */
package app.evnorel.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrizo.bankshooter.AssistantApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.anchor.detect.LocationAnchorDetector;
import app.detect.event.BallsInfoEvent;
import app.display.DeviceUtils;
import app.overlay.FloatWindowManager;
import app.overlay.StoreReset;
import app.state.observer.SettingsState;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallControllerTest {
    SettingsState state;

    @Before
    public void setUp() throws Exception {
        StoreReset.clear();
        FloatWindowManager.instance = null;
        LocationAnchorDetector.instance = null;
        state = AssistantApplication.instance.getRemoteConfig();
        state.paused = false;
        state.screenshotEnabled = true;
        DeviceUtils.putBooleanSetting("lengthen_trackline", false);
    }

    FloatingBallController showBubble() {
        FloatingBallController c = new FloatingBallController();
        c.showFloatingBall();
        c.updateOverlay(new BallsInfoEvent());
        idle();
        assertTrue(c.bubble.isAttachedToWindow());
        assertFalse(c.floatingBall.touchEnabled);     // the ball stays put while the bubble shows
        return c;
    }

    @Test
    public void bubbleTapOpensPanelAndCloseDismisses() throws Exception {
        FloatingBallController c = showBubble();
        c.bubble.performClick();
        idle();
        assertFalse(c.bubble.isAttachedToWindow());
        assertTrue(c.settingsDialog.isAttachedToWindow());
        assertTrue(c.floatingBall.touchEnabled);

        StoreReset.clear(); // no hint shown before
        c = showBubble();
        c.bubble.findViewById(com.dalrizo.bankshooter.R.id.close).performClick();
        idle();
        assertFalse(c.bubble.isAttachedToWindow());
        // Close dismisses the hint without opening the panel, so settingsDialog is never created.
        assertNull(c.settingsDialog);
        assertTrue(c.floatingBall.touchEnabled);
        // at most once every three minutes
        c.wasScreenshotOn = false;
        // Clearing wasScreenshotOn removes the capture-state difference. The time since the last
        // show is then the only thing that can keep the bubble hidden.
        c.updateOverlay(new BallsInfoEvent());
        idle();
        assertFalse(c.bubble.isAttachedToWindow());
    }

    @Test
    public void nextSessionInsideThreeMinutesShowsNoHint() {
        showBubble();
        FloatingBallController next = new FloatingBallController(); // as the next session builds it
        next.updateOverlay(new BallsInfoEvent());
        idle();
        // The last show time was saved to the store by the first controller, so a freshly built
        // one finds it and stays silent.
        assertFalse(next.bubble.isAttachedToWindow());
    }

    @Test
    public void noBubbleLeavesDragOnAndBallTapOpensPanel() {
        state.screenshotEnabled = false;           // same capture state as at the last show
        FloatingBallController c = new FloatingBallController();
        c.showFloatingBall();
        c.updateOverlay(new BallsInfoEvent());
        idle();
        assertFalse(c.bubble.isAttachedToWindow());
        assertTrue(c.floatingBall.touchEnabled);
        // No log line under the EventTracker tag may start with the bubble-show name, so a hidden
        // bubble records no show.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream()
                .noneMatch(log -> log.msg.startsWith("floating_ball_bubble_show ")));
        // With no bubble holding the ball, tapping the ball itself opens the panel.
        c.floatingBall.performClick();
        idle();
        assertTrue(c.settingsDialog.isAttachedToWindow());
    }

    /**
     * Drains the main looper so that posted window additions and removals take effect before the
     * assertions.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
