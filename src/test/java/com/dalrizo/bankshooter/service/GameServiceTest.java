/*
 * Runs GameService sessions under Robolectric and checks what a session sets up and tears down:
 * the foreground notification, the in-game settings state, the floating ball window, frame
 * delivery to the game router and the capture thread. setUp clears the GameLogicCenter and
 * FloatWindowManager singletons, while settings is the application's live config object. Every
 * test begins with startSession, and later start or stop intents go through the same
 * ServiceController.
 */
package com.dalrizo.bankshooter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.dalrizo.bankshooter.AssistantApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.capture.ScreenCaptureHandler;
import app.display.DeviceUtils;
import app.evnorel.capture.FloatingBallController;
import app.evnorel.sink.FrameSink;
import app.game.control.GameLogicCenter;
import app.overlay.FloatWindowManager;
import app.state.observer.SettingsState;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    AssistantApplication app;
    SettingsState settings;
    /**
     * startSession stores this so that later start commands (restart, stop) reach the same service
     * instance.
     */
    ServiceController<GameService> controller;

    @Before
    public void setUp() {
        app = AssistantApplication.instance;
        settings = app.getRemoteConfig();
        // Cleared so that no router or window manager from an earlier test is reused by this
        // session.
        GameLogicCenter.instance = null;
        FloatWindowManager.instance = null;
    }

    // Starts a session the way MainActivity does: GameService.restart, then the started intent.
    GameService startSession() {
        // Robolectric only records a started service and does not run it, so the service is built
        // by hand from the recorded intent.
        GameService.restart(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GameService.class.getName(), started.getComponent().getClassName());
        // Runs create, then onStartCommand with flags 0 and startId 1; later commands on this
        // controller use higher start ids.
        controller = Robolectric.buildService(GameService.class, started).create().startCommand(0, 1);
        // Lets work the service posted to the main looper finish before the test checks its state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    FloatingBallController overlay() {
        // The floating ball is reached through the game router's listener, cast to
        // FloatingBallController.
        return (FloatingBallController) GameLogicCenter.getInstance().gameRouter.listener;
    }

    boolean ballShown() {
        // Idling first makes any pending attach or detach posted to the main looper take effect
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return overlay().floatingBall.isAttachedToWindow();
    }

    // The capture loop reschedules itself on the paused clock: move the clock on and let it run.
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 1000 rounds, that is 150 s of looper time. Each round also sleeps 20 ms
        // of real time so the capture thread, which runs off the main looper, can make progress.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(20);
        }
    }

    @Test
    public void sessionShowsBallAndHandsFramesToSink() {
        // These are stored as the main screen stores them. The session is expected to read them
        // back: lengthen_trackline true as assistLineOpen, and "thick" as guidelineStyle 1.
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        DeviceUtils.setGuidelineStyle("thick");
        GameService service = startSession();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(settings.inGame);
        // state brought in line with what the main screen stored
        assertTrue(settings.assistLineOpen);
        assertEquals(1, settings.guidelineStyle);
        assertTrue(ballShown());

        List<Bitmap> received = new ArrayList<>();
        // The router is replaced by a sink that records frames, so the test sees exactly what the
        // capture handler's listener passes on.
        GameLogicCenter.getInstance().gameRouter = new FrameSink() {
            @Override
            public void onFrame(Bitmap bitmap, int counter) {
                received.add(bitmap);
            }
        };
        Bitmap frame = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        // Feeding the listener directly skips real capture; assertSame then requires the same
        // Bitmap instance to arrive, not a copy.
        service.captureHandler.frameListener.onFrame(frame, 0);
        assertEquals(1, received.size());
        assertSame(frame, received.get(0));
    }

    @Test
    public void portraitRotationStopsSession() throws Exception {
        GameService service = startSession();
        // Taken before the stop, so the thread can still be joined after the service has ended.
        HandlerThread captureThread = service.captureThread;
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());

        // the capture loop follows the display: landscape keeps the session, portrait ends it
        display.setRotation(Surface.ROTATION_90);
        waitFor(() -> settings.orientation == Surface.ROTATION_90);
        assertTrue(ballShown());
        display.setRotation(Surface.ROTATION_0);
        // Rotation 0 should make the session ask for its own stop. Robolectric only records that
        // intent, and peek leaves it queued for the next line.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action_stop", stop.getAction());

        // The stop is delivered by hand as startId 2. After it, the ball, the in-game flag, the
        // foreground state and the thread must all be gone.
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(ballShown());
        assertFalse(settings.inGame);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        captureThread.join(2000);
        assertFalse(captureThread.isAlive());
    }

    @Test
    public void restartedSessionLeavesNoWindowAfterStop() {
        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
        startSession();
        // A second start reaches the same running service as startId 2. The test then requires
        // that, after the stop, the window manager holds no view at all, so nothing added around
        // the restart may outlive the stop.
        GameService.restart(app); // the game launched again from the main screen
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(ballShown());
        assertTrue(overlay().overlay.isAttachedToWindow());

        controller.withIntent(new Intent(app, GameService.class).setAction(GameService.ACTION_STOP)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow lists the views still added through the window manager; an empty list means
        // every window the session added was removed.
        ShadowWindowManagerImpl windows = Shadow.extract(FloatWindowManager.instance.mWindowManager);
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void pauseHidesAndResumeReshowsBall() {
        startSession();
        // pause and resume are called on the shared settings object directly, with no service
        // command, and the ball must follow them.
        settings.pause();
        assertFalse(ballShown());
        settings.resume();
        assertTrue(ballShown());
    }

    @Test
    public void stoppedCaptureLeavesItsProjectionToRebuild() throws Exception {
        GameService service = startSession();
        ScreenCaptureHandler handler = service.captureHandler;
        HandlerThread captureThread = service.captureThread;
        // Robolectric grants no projection: the handler gets one as after the user's consent
        handler.mediaProjection = new MediaProjection(app, (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == int.class ? 0 : null));
        // The proxy above answers every IMediaProjection call with false for boolean returns, 0
        // for int returns and null otherwise, which is enough to build a MediaProjection here.
        handler.projectionReady = true;
        // endSession is called directly here, not through an ACTION_STOP intent.
        service.endSession();
        captureThread.join(2000);
        assertFalse(handler.projectionReady); // the next poll builds a new projection
    }
}
