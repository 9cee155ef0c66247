/*
 * Holds the process-wide GameLogicCenter, which links captured frames to the floating ball UI.
 * setup builds an EvnoRelCapture as the FrameSink with a FloatingBallController as its listener,
 * then shows the ball. After that, sendScreenshot passes each bitmap to that sink. As a remote
 * config observer, it tears the UI down and stops GameService on some rotations, and hides or
 * restores the views when game_state is pause or resume.
 */
package app.game.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Surface;

import com.tencent.bugly.crashreport.CrashReport;
import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.service.GameService;

import app.evnorel.capture.EvnoRelCapture;
import app.evnorel.capture.FloatingBallController;
import app.evnorel.sink.FrameSink;
import app.state.observer.ListenerRegistry;
import app.state.observer.SettingsState;

public class GameLogicCenter implements ListenerRegistry.KeyedObserver {

    public static GameLogicCenter instance;
    public FrameSink gameRouter;
    public FloatingBallController controller;
    /**
     * Counts sink exceptions posted to the crash reporter; sendScreenshot caps it at two.
     */
    public int reportedFailures = 0;

    public static GameLogicCenter getInstance() {
        if (instance == null) {
            synchronized (GameLogicCenter.class) {
                if (instance == null) {
                    instance = new GameLogicCenter();
                }
            }
        }
        return instance;
    }

    public GameLogicCenter() {
        // Registers with the remote config so that onNotify receives orientation and game_state
        // changes.
        AssistantApplication.instance.getRemoteConfig().addListener(this);
    }

    public void sendScreenshot(Bitmap bitmap, int counter) {
        try {
            // Before setup runs, gameRouter is null and frames are dropped.
            if (gameRouter != null) {
                gameRouter.onFrame(bitmap, counter);
            }
        } catch (Throwable t) {
            // Only the first two failures are reported
            if (reportedFailures < 2) {
                // Later exceptions are swallowed with no report; the third failure, for example,
                // is neither counted nor posted.
                reportedFailures++;
                CrashReport.postCatchedException(t);
            }
        }
    }

    @Override
    public void onNotify(ListenerRegistry registry, String key, Object value) {

        // The registry passed in must be a SettingsState; any other type fails this cast.
        SettingsState settings = (SettingsState) registry;

        switch (key) {
            case "orientation":

                // Rotations 180 and 0 tear the overlay down: views are hidden, the
                // controller reference is dropped, and GameService is sent the stop action.
                if (gameRouter != null && (settings.orientation == Surface.ROTATION_180 || settings.orientation == Surface.ROTATION_0)) {

                    // The cast relies on the listener being the FloatingBallController that setup
                    // installed.
                    if (gameRouter.listener != null) {
                        ((FloatingBallController) gameRouter.listener).hideViews();
                    }
                    if (controller != null) {
                        // gameRouter keeps its reference, so frames still reach the sink after the
                        // teardown.
                        controller = null;
                    }

                    Intent stopIntent = new Intent(AssistantApplication.instance, GameService.class);
                    stopIntent.setAction("action_stop");
                    try {
                        // The stop intent uses startForegroundService from API 26 and startService
                        // below it; a failure is only printed.
                        if (Build.VERSION.SDK_INT >= 26) {//android8.0，以启动服务的形式
                            AssistantApplication.instance.startForegroundService(stopIntent);
                        } else {
                            AssistantApplication.instance.startService(stopIntent);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case "game_state":
                if (gameRouter != null) {

                    // value must be a non-null String here. Only "pause" and "resume" act; any
                    // other value is ignored.
                    String action = (String) value;
                    // Pause hides every view, while resume reattaches only the floating ball, not
                    // the overlay, bubble or dialog.
                    if (action.equals("pause")) {
                        if (gameRouter.listener != null) {
                            ((FloatingBallController) gameRouter.listener).hideViews();
                        }
                    } else if (action.equals("resume")) {
                        if (gameRouter.listener != null) {
                            ((FloatingBallController) gameRouter.listener).floatingBall.attachToWindow();
                        }
                    }
                }
                break;
        }

    }

    @Override
    public String key() {
        return "GameLogicCenter";
    }


    /**
     * Each call builds a new sink and a new controller, and the controller's constructor also
     * registers it with the remote config.
     */
    public void setup() {
        //输入截图处理， 且在有视觉层时有回调
        gameRouter = new EvnoRelCapture();

        //视觉层监听
        controller = new FloatingBallController();
        // The casts in onNotify depend on this link between the controller and the sink.
        gameRouter.setListener(controller);

        if (gameRouter.listener != null) {//显示视觉层
            ((FloatingBallController) gameRouter.listener).showFloatingBall();
        }
    }
}
