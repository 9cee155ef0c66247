/*
 * Owns the floating ball, its intro bubble, the settings dialog and the assist line overlay, and
 * moves them between attached and detached states. A click on the ball or the bubble opens the
 * settings dialog, which is built on first use and then reused. updateOverlay takes BallsInfoEvent
 * data, decides when to pop the bubble and redraws the overlay. Remote config notifications on the
 * screenshot and assist line keys attach or detach the overlay by game state. Bubble timing is
 * saved through BlackBallStore and read back whenever a controller is built.
 */
package app.evnorel.capture;

import android.view.View;

import com.dalrizo.bankshooter.AssistantApplication;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.anchor.detect.LocationAnchorDetector;
import app.detect.event.BallsInfoEvent;
import app.detect.event.EvnoRelEvent;
import app.assist.guideline.view.AssistLineView;
import app.assist.guideline.view.FloatingBallView;
import app.assist.guideline.view.FloatingIntroView;
import app.assist.guideline.view.SettingsDialogView;
import app.state.observer.ListenerRegistry;
import app.overlay.BlackBallStore;
import app.tracking.EventTracker;
import app.display.DeviceUtils;

public class FloatingBallController implements BallHost, ListenerRegistry.KeyedObserver {
    public SettingsDialogView settingsDialog;
    public FloatingBallView floatingBall;
    public FloatingIntroView bubble;
    public AssistLineView overlay;
    /**
     * Screenshot setting as of the last bubble shown; it starts false, so the first bubble waits
     * until screenshots are enabled.
     */
    public boolean wasScreenshotOn = false;
    /**
     * Wall-clock milliseconds of the last bubble shown, clicked or closed; the constructor
     * replaces this 0 with the stored value.
     */
    public long lastBubbleTime = 0;
    public EvnoRelEvent gameInfo;
    /**
     * Set by the first updateOverlay call that has lengthened track lines, so the overlay is
     * attached only on that call.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    public FloatingBallController() {
        floatingBall = new FloatingBallView(AssistantApplication.instance);
        floatingBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click reported while isDragging() is true is dropped, so moving the ball does
                // not open the dialog.
                if (floatingBall.isDragging()) {
                    return;
                }
                EventTracker.track("floating_ball_click", new HashMap<>());
                // Showing the bubble locked ball movement, so dismissing it here must unlock it
                // again.
                if (bubble.isShown()) {
                    bubble.detachFromWindow();
                    floatingBall.setMoveEnable(true);
                }
                    // Whether or not the bubble was up, the click ends with the settings dialog
                    // attached.
                    EventTracker.track("settings_dialog_show", new HashMap<>());
                    if (settingsDialog == null) {
                        settingsDialog = new SettingsDialogView(AssistantApplication.instance);
                    }
                    settingsDialog.attachToWindow();

            }
        });
        bubble = new FloatingIntroView(AssistantApplication.instance);
        bubble.setBallIntroListener(new FloatingIntroView.IntroListener() {
            @Override
            public void onBubbleClick() {
                EventTracker.track("floating_ball_bubble_click", new HashMap<>());
                // Clicking the bubble restarts the three-minute gate in updateOverlay and saves
                // the new time to the store.
                lastBubbleTime = System.currentTimeMillis();
                BlackBallStore.store.putLong("time_last_bubble", lastBubbleTime);
                EventTracker.track("settings_dialog_show", new HashMap<>());
                if (settingsDialog == null) {
                    settingsDialog = new SettingsDialogView(AssistantApplication.instance);
                }
                settingsDialog.attachToWindow();
                floatingBall.setMoveEnable(true);

            }

            @Override
            public void onBubbleClose() {
                EventTracker.track("floating_ball_bubble_close", new HashMap<>());
                // Closing also restarts the gate and unlocks dragging, the same as onBubbleClick
                // but without opening the dialog.
                lastBubbleTime = System.currentTimeMillis();
                BlackBallStore.store.putLong("time_last_bubble", lastBubbleTime);
                floatingBall.setMoveEnable(true);

            }
        });
        overlay = new AssistLineView(AssistantApplication.instance);
        // A missing key gives -1, so the gate passes on the first updateOverlay call; a stored
        // 1,000,000 blocks the bubble until the clock passes 1,180,000.
        lastBubbleTime = BlackBallStore.store.getLong("time_last_bubble", -1);
        // Registers for remote config notifications under the key "BBallGame", which are delivered
        // to onNotify.
        AssistantApplication.instance.getRemoteConfig().addListener(this);
    }

    /**
     * Detaches each view that exists and is showing, and skips views that are null or hidden; the
     * overlay uses detach() rather than detachFromWindow().
     */
    public final void hideViews() {
        if (floatingBall != null && floatingBall.isShown()) {
            floatingBall.detachFromWindow();
        }
        if (bubble != null && bubble.isShown()) {
            bubble.detachFromWindow();
        }
        if (overlay != null && overlay.isShown()) {
            overlay.detach();
        }
        if (settingsDialog != null && settingsDialog.isShown()) {
            settingsDialog.detachFromWindow();
        }
    }

    @Override
    public void onNotify(ListenerRegistry registry, String key, Object value) {

        // Both keys take the same path; any other key is ignored.
        switch (key) {
            case "screenshotState":
                // In game, the overlay is attached and redrawn with two null events; otherwise it
                // is detached only if it is showing. Either way, the ball icon and the dialog
                // switches are refreshed.
                if (AssistantApplication.instance.getRemoteConfig().inGame) {
                    if (overlay != null) {
                        overlay.attach();
                        overlay.update((BallsInfoEvent)null, (EvnoRelEvent)null);
                    }
                    floatingBall.updateIcon();
                    if (settingsDialog != null) {
                        settingsDialog.refreshSwitches();
                    }
                } else {
                    if (overlay != null && overlay.isShown()) {
                        overlay.detach();
                    }
                    floatingBall.updateIcon();
                    if (settingsDialog != null) {
                        settingsDialog.refreshSwitches();
                    }
                }
                break;
            case "assistLineOpenState":
                if (AssistantApplication.instance.getRemoteConfig().inGame) {
                    if (overlay != null) {
                        overlay.attach();
                        overlay.update((BallsInfoEvent)null, (EvnoRelEvent)null);
                    }
                    floatingBall.updateIcon();
                    if (settingsDialog != null) {
                        settingsDialog.refreshSwitches();
                    }
                } else {
                    if (overlay != null && overlay.isShown()) {
                        overlay.detach();
                    }
                    floatingBall.updateIcon();
                    if (settingsDialog != null) {
                        settingsDialog.refreshSwitches();
                    }
                }
                break;
        }
    }

    public void showFloatingBall() {
        EventTracker.track("floating_ball_show", new HashMap<>());
        floatingBall.attachToWindow();
    }

    public void updateOverlay(BallsInfoEvent gameInfo) {
        // At most one intro bubble every three minutes, not while the game is paused or the ball
        // is being dragged
        if (!AssistantApplication.instance.getRemoteConfig().paused && !floatingBall.isDragging() && System.currentTimeMillis() - lastBubbleTime > 180000L) {
            // The gate restarts even when the checks below keep the bubble hidden, so a blocked
            // bubble has to wait another three minutes.
            lastBubbleTime = System.currentTimeMillis();
            BlackBallStore.store.putLong("time_last_bubble", lastBubbleTime);
            // Nor while the anchor markers are being measured.
            if ((settingsDialog == null || !settingsDialog.isShown()) && !bubble.isShown() && !LocationAnchorDetector.getInstance().detecting) {
                // The bubble appears only when screenshotEnabled differs from its value at the
                // last bubble: with wasScreenshotOn false and screenshots now on, it shows,
                // records true, and stays hidden until the setting turns off.
                if (wasScreenshotOn != AssistantApplication.instance.getRemoteConfig().screenshotEnabled) {
                    EventTracker.track("floating_ball_bubble_show", new HashMap<>());
                    // Movement stays locked until the bubble is clicked, closed, or dismissed by a
                    // ball click.
                    floatingBall.setMoveEnable(false);
                    bubble.attachToWindow();
                    wasScreenshotOn = AssistantApplication.instance.getRemoteConfig().screenshotEnabled;
                }
            }
        }
        if (DeviceUtils.isLengthenTrackline()) {
            // compareAndSet lets only one caller attach the overlay, even across threads.
            if (initialized.compareAndSet(false, true)) {
                overlay.attach();
            }
            // The parameter shadows the field, so both the BallsInfoEvent argument and the stored
            // EvnoRelEvent are passed.
            overlay.update(gameInfo, this.gameInfo);
        }
    }

    @Override
    public String key() {
        return "BBallGame";
    }
}
