/*
 * Takes each captured frame, keeps the anchor detector running, refills one shared DetectCallback
 * with the frame and hands it to Moz as a scene keyed by a time-based label. Frames are released
 * without further work until a rectangle near the top-left is read at the same coordinates twice,
 * at least detectIntervalMs apart. After that, each frame goes through removeEvnoRel and
 * lengthenLine. The resulting BallsInfoEvent updates the controller's overlay, or detaches it when
 * no valid result comes back. Every path after a successful enqueue releases the label before
 * returning.
 */
package app.evnorel.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.WindowManager;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.moz.Moz;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tracking.EventTracker;
import app.anchor.detect.LocationAnchorDetector;
import app.evnorel.sink.FrameSink;
import app.detect.callback.DetectCallback;
import app.detect.event.BallsInfoEvent;
import app.detect.event.EvnoRelEvent;
import app.display.DeviceUtils;

public class EvnoRelCapture extends FrameSink {

    /**
     * Set only by setListener and cast to FloatingBallController wherever it is used, so it must
     * be set before a rectangle is confirmed.
     */
    public BallHost controller;
    // 配置参数

    public LocationAnchorDetector anchorDetector ;

    // 检测结果

    public EvnoRelEvent blackResult;

    /**
     * Cleared on the first valid ball result, which also resets blackFound once so the rectangle
     * has to be confirmed a second time.
     */
    public boolean firstPass = true;

    public boolean blackFound = false;

    /**
     * Candidate from the previous reading; a later reading must equal it after the interval to
     * count as confirmed.
     */
    public Rect blackRect;

    public long lastDetectTime = 0; // 记录上次检测的时间戳

    /**
     * Example: first seen at t=1000 ms, a matching reading only counts from t=6000 ms onward.
     */
    public long detectIntervalMs = 5000; // 5秒

    public DetectCallback scene;

    /**
     * Gives the singleton anchor detector the application context, screen size and window manager
     * it uses on frames.
     */
    public EvnoRelCapture() {

        anchorDetector = LocationAnchorDetector.getInstance();
        scene = new DetectCallback();

        this.anchorDetector.context = AssistantApplication.instance;
        this.anchorDetector.screenWidth = DeviceUtils.getScreenWidth(anchorDetector.context);
        this.anchorDetector.screenHeight = DeviceUtils.getScreenHeight(anchorDetector.context);
        this.anchorDetector.windowManager = ((WindowManager)this.anchorDetector.context.getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    public void onFrame(Bitmap bitmap, int counter) {

        // Until the detector has a result it tries its cache or a fresh detection; afterwards it
        // detects only while its detecting flag is on.
        if (!anchorDetector.resultReady) {

            anchorDetector.loadCachedOrDetect(bitmap);

        } else {

            // 继续检测锚点
            if (anchorDetector.detecting) anchorDetector.detectAnchor(bitmap);
        }

        // The label keys every later Moz call for this frame.
        scene.label = "scene_" + System.currentTimeMillis();
        scene.onMessage(scene.label);
        scene.onWidth(bitmap.getWidth());
        scene.onHeight(bitmap.getHeight());
        scene.onResult(1);
        scene.onCount(0);
        scene.onFrame(bitmap);
        scene.onCounter(counter);

        // Once set, including by the -4 branch below, every later frame stops here after the
        // anchor step.
        if (AssistantApplication.instance.getRemoteConfig().authCompleted) {
            return;
        }

        int result = Moz.enqueueScene(scene);

        if (result == -4) {

            AssistantApplication.instance.getRemoteConfig().authCompleted = true;
            EventTracker.track("moz_internal_error", new HashMap<>());
            DeviceUtils.putBooleanSetting("internal_error", true);
        }

        // A negative result means the scene was not queued, so nothing is released for it.
        if (result < 0) return;

        if (!blackFound) {

            blackResult = Moz.detectEvnoRel(scene.label);

            if (blackResult == null) {

                Moz.releaseScene(scene.label);
                return;
            }

            Rect rect = blackResult.coordinate;

            if (rect == null) {

                Moz.releaseScene(scene.label);
                return;
            }

            // Rectangles that are empty or have left 200 or more or top 10 or more skip
            // confirmation and are released below.
            if (!rect.isEmpty() && rect.left < 200 && rect.top < 10) {

                // 第一次识别到黑框，记录坐标和时间
                if (blackRect == null) {
                    blackRect = rect;
                    lastDetectTime = System.currentTimeMillis();
                    Moz.releaseScene(scene.label);
                    return;
                }

                // 距上次记录不足间隔时间，继续等待
                if (System.currentTimeMillis() - lastDetectTime < detectIntervalMs) {
                    Moz.releaseScene(scene.label);
                    return;
                }

                // 比较坐标，防止黑屏误判
                if (!rect.equals(blackRect)) {

                    // A differing reading restarts the wait with the new rectangle as the
                    // candidate.
                    Log.e("tag", "------------- black info: double check failed" );
                    blackRect = rect;
                    lastDetectTime = System.currentTimeMillis();
                    Moz.releaseScene(scene.label);
                    return;
                }

                blackFound = true;
                ((FloatingBallController)this.controller).gameInfo = blackResult;
                Log.e("tag", "------------- black info:" + blackResult.toString());
            }

        }

        if (!blackFound) {

            Moz.releaseScene(scene.label);
            return;
        }

        Moz.removeEvnoRel(scene.label);
        BallsInfoEvent ball = Moz.lengthenLine(scene.label);

        // compareAndSet makes the detach run only once until initialized becomes true again.
        if (ball == null || ball.sceneCategory < 0) {

            AtomicBoolean initialized = ((FloatingBallController)this.controller).initialized;
            if (initialized.compareAndSet(true, false)) {
                // 成功设置为 false，说明之前是 true，执行清理操作
                 ((FloatingBallController)this.controller).overlay.detach();
            }

        } else {

            // The overlay still updates this frame, but the following frames must confirm the
            // rectangle again.
            if (firstPass) {
                firstPass = false;
                blackFound = false;
            }

            ((FloatingBallController)this.controller).updateOverlay(ball);
        }

        Moz.releaseScene(scene.label);
    }

    @Override
    public void setListener(BallHost listener) {

        // The parameter is already a BallHost, so this check only rules out null.
        if (listener instanceof BallHost) {
            this.controller = listener;
        }

        super.setListener(listener);

    }
}
