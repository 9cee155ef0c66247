/*
 * Runs a screen-capture loop on the Looper it is given. Each MSG_CAPTURE stores the display
 * rotation in the shared config, takes the newest frame from an ImageReader fed by a mirroring
 * VirtualDisplay, turns it into a Bitmap for the FrameListener, and reposts itself 150 ms later.
 * When no frame arrives or the projection is not ready, refreshProjection rebuilds the
 * MediaProjection from the stored consent intent, waiting at least 30 s after a stop. The stop
 * callback and refreshProjection share projectionLock and keep the config's screenshotEnabled flag
 * in step with projectionReady.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.dalrizo.bankshooter.AssistantApplication;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.display.DeviceUtils;
import app.overlay.DeviceInfo;
import app.permission.IntentHolder;
import app.state.observer.SettingsState;
import app.tracking.EventTracker;

public class ScreenCaptureHandler extends Handler {

    public static final String TAG = ScreenCaptureHandler.class.getSimpleName();

    public MediaProjection mediaProjection;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    /**
     * Fallback rotation used when the display-rotation lookup throws.
     */
    public int orientation;

    /**
     * Reused between frames; reallocated only when the padded width or the height changes.
     */
    public Bitmap frameBitmap;

    public FrameListener frameListener;

    /**
     * True from a successful rebuild until the projection stops; frames are processed only while
     * it is set.
     */
    public boolean projectionReady = false;

    public Object projectionLock = new Object();
    /**
     * Time of the last projection stop in ms; 0 means no wait, so the first rebuild is never
     * delayed.
     */
    public long lastProjectionStop = 0;
    /**
     * Screen size normalised to landscape, so reader and virtual display are always wide.
     */
    public int longSide, shortSide;

    /**
     * stopCapture posts a stop only when this flag is true, clearing it atomically so concurrent
     * calls post at most one stop.
     */
    public AtomicBoolean pendingCapture = new AtomicBoolean(false);

    public SettingsState orientationState;

    /**
     * Called when the projection ends. It rechecks mediaProjection under the lock, records the
     * stop time that starts the 30 s back-off, and clears screenshotEnabled, notifying listeners
     * only if it was set, before marking the projection unusable.
     */
    public MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            if(mediaProjection != null) {
                synchronized (projectionLock) {
                    if (mediaProjection != null) {
                        mediaProjection.unregisterCallback(projectionCallback);
                        lastProjectionStop = System.currentTimeMillis();
                        SettingsState settings = AssistantApplication.instance.getRemoteConfig();
                        if(settings.screenshotEnabled) {
                            settings.screenshotEnabled = false;
                            settings.markDirty();
                            settings.notifyListeners("screenshotState", false);
                        }
                        Log.e(TAG, "Media Projection is invalid.");
                        projectionReady = false;
                    }
                }
            }
        }
    };

    public interface FrameListener {
        /**
         * This class always passes 0 as counter.
         */
        void onFrame(Bitmap frame, int counter);
    }

    public ScreenCaptureHandler(Looper looper, FrameListener listener) {
        super(looper);
        frameListener = listener;
        shortSide = DeviceUtils.getScreenHeight(AssistantApplication.instance);
        longSide = DeviceUtils.getScreenWidth(AssistantApplication.instance);
        // For example a 1080x2340 portrait screen gives shortSide 1080 and longSide 2340.
        if(longSide < shortSide){
            int tmp = shortSide;
            shortSide = longSide;
            longSide = tmp;
        }
        orientationState = AssistantApplication.instance.getRemoteConfig();
    }



    public void stopCapture() {
        if(pendingCapture.compareAndSet(true, false)) {
            Message stopMsg = obtainMessage();
            stopMsg.what = MSG_TASK_STOP;
            stopMsg.sendToTarget();
        }
    }

    public static final int MSG_CAPTURE = 101;
    private static final int MSG_TASK_STOP = 102;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CAPTURE:
                int newOrientation = orientation;
                try {
                    // The rotation is pushed to the config on every tick, even when no frame is
                    // available.
                    newOrientation = DeviceInfo.getDisplayRotation(AssistantApplication.instance);
                }catch (Exception e){
                    e.printStackTrace();
                }
                orientationState.updateOrientation(newOrientation);
                if(imageReader != null) {
                    Image image = null;
                    try {
                        // acquireLatestImage drops older queued frames; a thrown exception leaves
                        // image null and is treated like no frame.
                        image = imageReader.acquireLatestImage();
                    } catch (Exception e) {
                    }
                    // Every acquired image is closed on both paths; the reader holds at most one
                    // image, so an unclosed one would block the next acquire.
                    if (image != null && projectionReady) {
                        processImage(image);
                        image.close();
                    } else {
                        if (image != null) {
                            image.close();
                        }
                        refreshProjection();
                    }
                }
                // Reposts unconditionally, so the loop keeps ticking until MSG_TASK_STOP removes
                // pending captures.
                msg.getTarget().sendEmptyMessageDelayed(MSG_CAPTURE, 150);
                break;
            case MSG_TASK_STOP:
                // Both messages are handled on the same Looper, so any repost from a finished
                // capture is already queued and is removed here.
                removeMessages(MSG_CAPTURE);
                if (mediaProjection != null) {
                    try {
                        mediaProjection.stop();
                        mediaProjection = null;
                        projectionReady = false;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
        super.handleMessage(msg);
    }

    public final void refreshProjection(){
        synchronized (projectionLock) {
            Log.e(TAG, "refresh media projection.");
            try {
                // Rebuild only when the previous projection stopped more than 30s ago
                if(!projectionReady) {
                    // For example a stop at t=100000 ms blocks rebuilds until t passes 130000.
                    if(System.currentTimeMillis() - lastProjectionStop > 30000) {
                        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) AssistantApplication.instance.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // Reuses the stored consent intent.
                        MediaProjection tmpProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, IntentHolder.INSTANCE.intent);
                        // A null projection changes nothing; the next tick tries again.
                        if (tmpProjection != null) {
                            mediaProjection = tmpProjection;
                            mediaProjection.registerCallback(projectionCallback, null);
                            // The old reader and display are released before new ones are created,
                            // so no stale surface stays attached.
                            if (imageReader != null) {
                                imageReader.close();
                            }
                            if (virtualDisplay != null) {
                                virtualDisplay.release();
                            }
                            // One-image landscape reader matching the virtual display size used
                            // below.
                            imageReader = ImageReader.newInstance(longSide, shortSide, PixelFormat.RGBA_8888, 1);

                            startVirtualDisplay(imageReader.getSurface(), mediaProjection);
                            SettingsState settings = AssistantApplication.instance.getRemoteConfig();
                            if(!settings.screenshotEnabled) {
                                settings.screenshotEnabled = true;
                                settings.markDirty();
                                settings.notifyListeners("screenshotState", true);
                            }
                            projectionReady = true;
                            lastProjectionStop = 0;
                            Log.e(TAG, "Build new media projection");

                        }
                    }
                }
            }catch (Exception e){
                // Any failure is logged and reported as an event, leaving projectionReady false so
                // a later tick retries.
                Log.e(TAG, e.getMessage());
                HashMap<String, Object> params = new HashMap<>();
                params.put("exception", e.getMessage());
                EventTracker.logEvent("permission_screenshot_exception", params);
            }
        }
    }

    /**
     * Mirrors the screen into the given surface at longSide by shortSide and the device density,
     * and stores the display so the next rebuild can release it.
     */
    public void startVirtualDisplay(Surface surface, MediaProjection projection) {
        DisplayMetrics metrics = AssistantApplication.instance.getResources().getDisplayMetrics();

        virtualDisplay = projection.createVirtualDisplay("screen-mirror",
                longSide,
                shortSide,
                metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);
    }


    /**
     * Synchronized on the handler. For example width 1080, pixelStride 4 and rowStride 4352 give
     * rowPadding 32, rowWidth 1088 and cropWidth 8, so a 1088-pixel bitmap takes the padded rows
     * and a 1080-pixel copy is cut from it.
     */
    public final synchronized void processImage(final Image image) {
        final int imgWidth = image.getWidth(), imgHeight = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();

        // The row stride may include padding, so the bitmap is sized to the padded width
        final int pixelStride = planes[0].getPixelStride();
        final int rowStride = planes[0].getRowStride();
        final int rowPadding = rowStride - pixelStride * imgWidth;

        final int rowWidth =rowPadding / pixelStride + imgWidth;
        final int cropWidth = rowWidth - imgWidth;
        if(frameListener != null) {
            if (frameBitmap == null || frameBitmap.getWidth() != rowWidth || imgHeight != frameBitmap
                    .getHeight()) {
                frameBitmap = Bitmap.createBitmap(rowWidth, imgHeight, Bitmap.Config.ARGB_8888);
            }
            // Rewinding makes the copy start at the first pixel, whatever position the buffer was
            // left at.
            buffer.rewind();
            frameBitmap.copyPixelsFromBuffer(buffer);
            buffer.position(0);

            // Without padding the reused frameBitmap itself is passed on, so the listener sees it
            // overwritten by the next frame.
            Bitmap cropBitmap = (cropWidth!=0) ?
                    Bitmap.createBitmap(frameBitmap, 0, 0, imgWidth, imgHeight) : frameBitmap;
            frameListener.onFrame(cropBitmap, 0);
        }
    }
}
