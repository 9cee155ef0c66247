/*
 * Runs the in-game session as a foreground service. Every start command first enters the
 * foreground, then tears down any current session with endSession. A stop action then ends the
 * service, while any other start builds a fresh session with startSession. A session syncs
 * SettingsState from stored preferences, sets up GameLogicCenter, and starts a HandlerThread whose
 * ScreenCaptureHandler refreshes the projection and then sends each frame, with its counter, to
 * GameLogicCenter.
 */
package com.dalrizo.bankshooter.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

import app.capture.ScreenCaptureHandler;
import app.display.DeviceUtils;
import app.evnorel.capture.FloatingBallController;
import app.game.control.GameLogicCenter;
import app.overlay.NotificationHelper;
import app.state.observer.SettingsState;

/**
 * Foreground service running one game session: the screen-capture loop on its own thread, each
 * frame handed to GameLogicCenter, and the overlay shown. "action_stop" ends the session.
 */
public class GameService extends Service {

    public static final String ACTION_STOP = "action_stop";
    public static final int NOTIFICATION_ID = 1001;

    public HandlerThread captureThread;
    public ScreenCaptureHandler captureHandler;

    /**
     * Starts the service, or delivers a new start to the running one, which restarts the session.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, GameService.class);
        // startForegroundService (API 26+) requires the service to call startForeground soon
        // afterwards, which onStartCommand does before anything else.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, the stop action included, comes through startForegroundService, so the
        // service goes to the foreground before anything else.
        Notification notification = NotificationHelper.buildNotification(getString(R.string.notification_title), getString(R.string.notification_text));
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 the media-projection foreground type must be declared for screen capture
            // to be allowed.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // Ending first means a repeated start never leaves two capture threads running.
        endSession();
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            // Not sticky: the system does not restart the service after killing it.
            return START_NOT_STICKY;
        }
        startSession();
        return START_NOT_STICKY;
    }

    public void startSession() {
        SettingsState settings = AssistantApplication.instance.getRemoteConfig();
        settings.inGame = true;
        // The new controller replaces the last one as a listener before the state notifies it.
        GameLogicCenter.getInstance().setup();
        // The main screen writes the store, not always the state: bring the state in line.
        settings.setAssistLineOpen(DeviceUtils.isLengthenTrackline());
        settings.setAssistLineVisible(DeviceUtils.isBankShot());
        // Any stored value other than "thick", including null, maps to style 0.
        settings.setGuidelineStyle("thick".equals(DeviceUtils.getGuidelineStyle()) ? 1 : 0);
        settings.premium = DeviceUtils.isPaid();

        // Capture work runs on this dedicated thread's looper, off the main thread.
        captureThread = new HandlerThread("screen_capture");
        captureThread.start();
        captureHandler = new ScreenCaptureHandler(captureThread.getLooper(), new ScreenCaptureHandler.FrameListener() {
            @Override
            public void onFrame(Bitmap frame, int counter) {
                GameLogicCenter.getInstance().sendScreenshot(frame, counter);
            }
        });
        captureHandler.pendingCapture.set(true);
        // The capture message only polls a reader that exists, so the projection is built first.
        captureHandler.post(captureHandler::refreshProjection);
        captureHandler.sendEmptyMessage(ScreenCaptureHandler.MSG_CAPTURE);
    }

    /**
     * Stops the capture loop, clears inGame and hides the overlay.
     */
    public void endSession() {
        if (captureHandler != null) {
            captureHandler.stopCapture();
            // quitSafely still runs the stop message queued above.
            captureThread.quitSafely();
            // Nulling both lets the next endSession skip this block and lets startSession create
            // fresh ones.
            captureHandler = null;
            captureThread = null;
        }
        AssistantApplication.instance.getRemoteConfig().inGame = false;
        GameLogicCenter center = GameLogicCenter.getInstance();
        // The router's listener is a FloatingBallController; its views are hidden whenever a
        // session ends, including just before a restart.
        if (center.gameRouter != null && center.gameRouter.listener != null) {
            ((FloatingBallController) center.gameRouter.listener).hideViews();
        }
    }
}
