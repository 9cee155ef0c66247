/*
 * Places three small overlay marker windows at known screen positions, finds them again in a
 * bitmap, and turns their positions into a left offset, top offset and scale that are stored per
 * rotation and screen size. Callers pass frames to loadCachedOrDetect, which first tries a stored
 * value, or to detectAnchor; both fall back on findAnchorPoints. That method starts a clock, posts
 * message 100110 so the handler adds or repositions the markers, and after a wait scans the bitmap
 * for three 2x2 marker blocks. On success or timeout it posts 100120 to remove the markers. The
 * singleton's context, windowManager, screenWidth and screenHeight must be assigned before these
 * calls, and the shared static OverlayPainter.LINE_WIDTH sets the marker size.
 */
package app.anchor.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.HashMap;

import app.tracking.EventTracker;
import app.view.overlay.OverlayPainter;
import app.view.overlay.OverlayView;
import app.overlay.DeviceInfo;
import app.overlay.WindowTypes;
import app.display.DeviceUtils;

/**
 * Kept as one shared instance through getInstance; detection state lives in public fields that are
 * read and written both by callers and by the handler below.
 */
public class LocationAnchorDetector {

    /**
     * Reference color for the tolerant match in findAnchorPoints: a pixel whose packed ARGB int
     * differs from this by exactly 1, such as 0xffff00fe, is accepted if its three neighbours
     * carry that same value.
     */
    public static final int MARKER_COLOR = Color.parseColor("#ffff00ff");
    /**
     * Volatile so the double-checked locking in getInstance hands a fully built object to other
     * threads.
     */
    public static volatile LocationAnchorDetector instance = null;
    /**
     * Set by loadCachedOrDetect; false when the result is the identity mapping (scale 1, both
     * offsets 0), meaning no position correction is needed.
     */
    public boolean adjustEnabled = true;
    /**
     * Set by findAnchorPoints on success and by loadCachedOrDetect when it parses a stored value.
     */
    public AnchorResult lastResult;
    /**
     * Set true by loadCachedOrDetect once a result is loaded or found; nothing in this class
     * resets it.
     */
    public volatile boolean resultReady = false;
    /**
     * Set true when loadCachedOrDetect returns a stored result; findAnchorPoints sets it false
     * when it finds the anchors or gives up.
     */
    public boolean detecting = false;
    /**
     * Start of the current detection attempt in epoch milliseconds; -1 means no attempt is
     * running, so the next findAnchorPoints call starts the clock.
     */
    public long detectStartTime = -1;
    /**
     * While true, findAnchorPoints clears it and does not scan that frame; it starts true, so the
     * first frame that reaches the scan step is discarded.
     */
    public volatile boolean skipNextFrame = true;
    /**
     * Must be set before use: window creation, the rotation lookup and both storage keys read it.
     */
    public Context context;
    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that creates the
     * singleton; the window adds, updates and removals that findAnchorPoints and
     * loadCachedOrDetect request happen there, in message order.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100110 adds or repositions the markers, 100120 removes them; other codes are
            // ignored.
            switch (msg.what) {
                // show or reposition the marker windows
                case 100110:
                    // keep the longer side as the width
                    if (screenWidth < screenHeight) {
                        // The swap writes back to the shared fields, so later marker positions and
                        // anchorKey values use the landscape-ordered size, e.g. 1080x2400 becomes
                        // 2400x1080.
                        int width = screenWidth;
                        screenWidth = screenHeight;
                        screenHeight = width;
                    }
                    // The first request builds all three windows; once windowsAdded is true, later
                    // requests only reposition them.
                    if (!windowsAdded) {
                        try {
                            addWindows();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    } else {
                        // Each marker is updated only when setMode returns true for the current
                        // rotation; its position and size are recomputed from the current screen
                        // size and LINE_WIDTH, so a widened LINE_WIDTH takes effect here. Each
                        // view has its own try, so one failing update does not block the others.
                        int rotation = currentRotation(context);
                        try {
                            if (firstView.setMode(rotation)) {
                                firstLayoutParams.x = 0;
                                firstLayoutParams.y = 0;
                                firstLayoutParams.width = OverlayPainter.LINE_WIDTH;
                                firstLayoutParams.height = OverlayPainter.LINE_WIDTH;
                                windowManager.updateViewLayout(firstView, firstLayoutParams);
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                        try {
                            if (secondView.setMode(rotation)) {
                                secondLayoutParams.x = screenWidth / 2;
                                secondLayoutParams.y = screenHeight / 2;
                                secondLayoutParams.width = OverlayPainter.LINE_WIDTH;
                                secondLayoutParams.height = OverlayPainter.LINE_WIDTH;
                                windowManager.updateViewLayout(secondView, secondLayoutParams);
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                        try {
                            if (thirdView.setMode(rotation)) {
                                // Same placement as in addWindows: 120 px left of the right edge
                                // and flush with the bottom.
                                thirdLayoutParams.x = screenWidth - OverlayPainter.LINE_WIDTH - 120;
                                thirdLayoutParams.y = screenHeight - OverlayPainter.LINE_WIDTH;
                                thirdLayoutParams.width = OverlayPainter.LINE_WIDTH;
                                thirdLayoutParams.height = OverlayPainter.LINE_WIDTH;
                                windowManager.updateViewLayout(thirdView, thirdLayoutParams);
                            }
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                    break;
                // remove the marker windows
                case 100120:
                    // Also requested by findAnchorPoints on success and on timeout.
                    removeWindows();
                    break;
            }
        }
    };

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static LocationAnchorDetector getInstance() {
        if (instance == null) {
            synchronized (LocationAnchorDetector.class) {
                if (instance == null) {
                    instance = new LocationAnchorDetector();
                }
            }
        }
        return instance;
    }


    /**
     * Forces a new detection and keeps two stored strings per rotation and screen size: the
     * primary under anchorKey and a candidate under secondaryAnchorKey. A result that differs from
     * the primary replaces it only when it arrives while already being the candidate; the old
     * primary then becomes the candidate. Returns null, storing nothing, while findAnchorPoints is
     * still waiting or searching.
     */
    public AnchorResult detectAnchor(Bitmap bitmap) {

        EventTracker.logEvent("location_redetect", new HashMap<>());
        AnchorResult result = findAnchorPoints(bitmap);
        if (result != null) {
            String value = DeviceUtils.getConfigString(anchorKey(context));
            // An empty primary or a repeat of it is simply written as the primary.
            if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(resultToString(result))) {
                DeviceUtils.putStringSetting(anchorKey(context), resultToString(result));
            } else {
                // Trace: primary "0_1.0", result "40_1.0": the first time it becomes the
                // candidate; the next time it equals the candidate, so the primary becomes
                // "40_1.0" and the candidate "0_1.0".
                String secondValue = DeviceUtils.getConfigString(secondaryAnchorKey(context));
                if (TextUtils.isEmpty(secondValue)) {
                    DeviceUtils.putStringSetting(secondaryAnchorKey(context), resultToString(result));
                } else if (secondValue.equalsIgnoreCase(resultToString(result))) {
                    DeviceUtils.putStringSetting(anchorKey(context), resultToString(result));
                    DeviceUtils.putStringSetting(secondaryAnchorKey(context), value);
                } else {
                    // A different value replaces the candidate, so it must arrive once more before
                    // it can be promoted.
                    DeviceUtils.putStringSetting(secondaryAnchorKey(context), resultToString(result));
                }
            }
        }

        return result;
    }

    /**
     * Window handles and their layout params are kept so the handler can update them and
     * removeWindows can detach them; addWindows nulls a pair whose addView failed.
     */
    public WindowManager windowManager;
    public OverlayView firstView;
    public WindowManager.LayoutParams firstLayoutParams;
    public OverlayView secondView;
    public WindowManager.LayoutParams secondLayoutParams;
    public OverlayView thirdView;
    public WindowManager.LayoutParams thirdLayoutParams;

    // //////////////// 屏幕相关 /////////////////////
    public int screenWidth;
    /**
     * Screen size in pixels, set by the caller; the handler reorders it so screenWidth is the
     * longer side. It fixes the marker positions, the expected anchor positions in
     * findAnchorPoints and the storage keys.
     */
    public int screenHeight;

    /**
     * True only after all three markers were added in one addWindows call; removeWindows clears
     * it.
     */
    public volatile boolean windowsAdded = false;

    /**
     * Creates the three marker windows, each a LINE_WIDTH square that is not focusable and not
     * touchable, so input goes to what lies below; top-left gravity makes x and y pixel offsets
     * from the top-left corner. On a 2400x1080 screen with LINE_WIDTH 2 they land at (0, 0),
     * (1200, 540) and (2278, 1078).
     */
    public final void addWindows() {

        if (windowsAdded) {
            return;
        }
        // Windows left from a partly failed earlier call are removed before all three are added
        // again.
        removeWindows();

        // Counts successful addView calls; windowsAdded is set only if it reaches 3, so a partial
        // set is torn down by removeWindows on the next call.
        int added = 0;

        firstView = new OverlayView(context);
        firstLayoutParams = new WindowManager.LayoutParams();

        firstLayoutParams.packageName = context.getPackageName();
        firstLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        firstLayoutParams.type = WindowTypes.overlayType();
        firstLayoutParams.gravity = Gravity.START | Gravity.TOP;
        firstLayoutParams.x = 0;
        firstLayoutParams.y = 0;
        firstLayoutParams.width = OverlayPainter.LINE_WIDTH;
        firstLayoutParams.height = OverlayPainter.LINE_WIDTH;
        firstLayoutParams.format = PixelFormat.RGBA_8888;
        try {
            // On failure this pair is dropped, but the remaining markers are still attempted.
            windowManager.addView(firstView, firstLayoutParams);
            added++;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            firstView = null;
            firstLayoutParams = null;
            windowsAdded = false;
        }

        secondView = new OverlayView(context);
        secondLayoutParams = new WindowManager.LayoutParams();

        secondLayoutParams.packageName = context.getPackageName();
        secondLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        secondLayoutParams.type = WindowTypes.overlayType();
        secondLayoutParams.gravity = Gravity.START | Gravity.TOP;
        secondLayoutParams.x = screenWidth / 2;
        secondLayoutParams.y = screenHeight / 2;
        secondLayoutParams.width = OverlayPainter.LINE_WIDTH;
        secondLayoutParams.height = OverlayPainter.LINE_WIDTH;
        secondLayoutParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(secondView, secondLayoutParams);
            added++;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            secondView = null;
            secondLayoutParams = null;
            windowsAdded = false;
        }

        thirdView = new OverlayView(context);
        thirdLayoutParams = new WindowManager.LayoutParams();

        thirdLayoutParams.packageName = context.getPackageName();
        thirdLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        thirdLayoutParams.type = WindowTypes.overlayType();
        thirdLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // This marker's right edge sits 120 px from the screen's right edge; findAnchorPoints
        // expects its bottom-right pixel within 10 px of width - 120.
        thirdLayoutParams.x = screenWidth - OverlayPainter.LINE_WIDTH - 120;
        thirdLayoutParams.y = screenHeight - OverlayPainter.LINE_WIDTH;
        thirdLayoutParams.width = OverlayPainter.LINE_WIDTH;
        thirdLayoutParams.height = OverlayPainter.LINE_WIDTH;
        thirdLayoutParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(thirdView, thirdLayoutParams);
            added++;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            thirdView = null;
            thirdLayoutParams = null;
            windowsAdded = false;
        }

        if (added == 3) {
            windowsAdded = true;
        }
    }


    /**
     * Returns the stored primary result for the current rotation and screen size if one parses;
     * otherwise runs a findAnchorPoints attempt and stores a result under the primary key on
     * success. Null means detection is still running or gave up, so callers pass another frame
     * later.
     */
    public AnchorResult loadCachedOrDetect(Bitmap b) {
        try {
            String value = DeviceUtils.getConfigString(anchorKey(context));
            if (!TextUtils.isEmpty(value)) {
                AnchorResult result = null;
                if (!TextUtils.isEmpty(value)) {
                    result = new AnchorResult();
                    // Stored form is leftOffset_scale, e.g. "40_1.0"; topOffset is not stored, so
                    // it keeps whatever the no-argument AnchorResult constructor leaves. A value
                    // with fewer than two fields or bad numbers throws into the catch below and
                    // falls through to detection.
                    String[] fields = value.split("_");
                    result.leftOffset = Integer.parseInt(fields[0]);
                    result.scale = Float.parseFloat(fields[1]);
                }

                // The identity test relies on findAnchorPoints snapping near-1 scales to exactly
                // 1.
                if (result.scale == 1f && result.leftOffset == 0 && result.topOffset == 0) {
                    adjustEnabled = false;
                } else {
                    adjustEnabled = true;
                }
                resultReady = true;
                detecting = true;
                lastResult = result;
                // add highlight view

                handler.sendEmptyMessage(100110);
                return result;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Reached when nothing is stored or the stored value failed to parse.
        AnchorResult result = findAnchorPoints(b);
        if (result != null) {

            if (result.scale == 1f && result.leftOffset == 0 && result.topOffset == 0) {
                adjustEnabled = false;
            } else {
                adjustEnabled = true;
            }
            resultReady = true;
            // Only the primary key is written here; unlike detectAnchor, no candidate is kept.
            DeviceUtils.putStringSetting(anchorKey(context), resultToString(result));
            EventTracker.logEvent("location_detect_ok", new HashMap<>());
        }

        return result;
    }

    /**
     * Detaches each marker that is still set; each removal has its own try, so one failing call
     * does not leave the others attached, and a view whose removeView throws stays referenced.
     */
    public final void removeWindows() {
        try {
            if (firstView != null) {
                windowManager.removeView(firstView);
                firstView = null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        try {
            if (secondView != null) {
                windowManager.removeView(secondView);
                secondView = null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        try {
            if (thirdView != null) {
                windowManager.removeView(thirdView);
                thirdView = null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Cleared even if a removal threw, so the next show request goes through addWindows, which
        // retries the removal first.
        windowsAdded = false;
    }

    /**
     * Display rotation from the window service, one of the Surface.ROTATION_* values 0 to 3; it is
     * part of both storage keys.
     */
    public final int currentRotation(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Key for the candidate result, e.g. "secondary_anchor_1_2400_1080" for rotation 1 on a
     * 2400x1080 screen.
     */
    public final String secondaryAnchorKey(Context context) {
        return String.format("secondary_anchor_%s", currentRotation(context) + "_" + screenWidth + "_" + screenHeight);
    }

    /**
     * Drives one detection step per call: starts or advances the clock, requests the markers, and
     * once they have had 2000 ms to show, scans the bitmap for them. Returns null while waiting,
     * when any of the three markers is not found, or on timeout, so a caller keeps passing fresh
     * frames.
     */
    public final AnchorResult findAnchorPoints(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        AnchorResult result = null;

        // The first call only starts the clock; since under 2000 ms has then passed, that call
        // never scans.
        if (detectStartTime == -1) {
            detectStartTime = System.currentTimeMillis();
        } else {
            // Integer division makes this need at least 4000 ms. Each step widens the markers by
            // one pixel and restarts the clock, from 2 up to 6. Once LINE_WIDTH reaches 6, the
            // next call gives up, resets it to 2, stops the clock and removes the markers.
            if ((System.currentTimeMillis() - detectStartTime) / 1000 > 3 && OverlayPainter.LINE_WIDTH < 6) {
                OverlayPainter.LINE_WIDTH += 1;
                detectStartTime = System.currentTimeMillis();
                EventTracker.logEvent("location_level_up", new HashMap<>());
            } else if (OverlayPainter.LINE_WIDTH >= 6) {
                OverlayPainter.LINE_WIDTH = 2;
                detectStartTime = -1;
                handler.sendEmptyMessage(100120);
                detecting = false;
                // reach upper limit return
                EventTracker.logEvent("location_out_of_time", new HashMap<>());
                return null;
            }
        }
        // add overlay markers before detect
        handler.sendEmptyMessage(100110);
        // detect anchor points
        if (skipNextFrame) {
            // A frame taken while the flag is set is not scanned; the flag is cleared only here in
            // this class.
            skipNextFrame = false;
        } else {
            // Scanning waits until 2000 ms after the clock last started, so after each LINE_WIDTH
            // step there are about 2000 ms of scanning before the next step at 4000 ms.
            if ((System.currentTimeMillis() - detectStartTime) > 2000) {

                if (!bitmap.isRecycled()) {
                    // Coordinates below are in bitmap space; only the final offset and scale math
                    // uses screenWidth.
                    int width = bitmap.getWidth();

                    int height = bitmap.getHeight();
                    // 查找第一个点，左上角的
                    Point firstPoint = null;
                    // scan upper left one-tenth area
                    outer:
                    for (int i = 0, w = width / 10; i < w; i++) {
                        // Scans column by column over the top-left tenth, so the first match is in
                        // the leftmost column and topmost row; a match is the top-left pixel of a
                        // 2x2 block where it and its right, lower and lower-right neighbours all
                        // equal HIGHLIGHT_COLOR. The neighbour reads stay inside the bitmap
                        // because i and j stop at a tenth of the size.
                        for (int j = 0, h = height / 10; j < h; j++) {
                            // this is top left corner, position.
                            int color = bitmap.getPixel(i, j);
                            if (color == OverlayPainter.HIGHLIGHT_COLOR) {
                                // check bottom & bottom right & right
                                int bottom = bitmap.getPixel(i, j + 1);
                                int bottomRight = bitmap.getPixel(i + 1, j + 1);
                                int right = bitmap.getPixel(i + 1, j);
                                if (bottom == bottomRight && bottomRight == right && right == OverlayPainter.HIGHLIGHT_COLOR) {
                                    // got first point
                                    firstPoint = new Point(i, j);
                                    break outer;
                                }
                            } else if (DeviceInfo.isVivo()) {
                                // allow the marker color to differ by 1 on these devices
                                if (Math.abs(color - MARKER_COLOR) == 1) {
                                    // check bottom & bottom right & right
                                    int bottom = bitmap.getPixel(i, j + 1);
                                    int bottomRight = bitmap.getPixel(i + 1, j + 1);
                                    int right = bitmap.getPixel(i + 1, j);
                                    // In this tolerant branch all four pixels must share the same
                                    // off-by-one value, not merely each be within 1.
                                    if (bottom == bottomRight && bottomRight == right && right == color) {
                                        // got first point
                                        firstPoint = new Point(i, j);
                                        break outer;
                                    }
                                }
                            }
                        }
                    }
                    // The centre and bottom-right searches run only when the previous marker was
                    // found.
                    if (firstPoint != null) {
                        // 查找第二个点，屏幕中央的
                        // check center screen first
                        Point secondPoint = null;
                        // Fast path: the 2x2 block whose top-left pixel is the exact bitmap
                        // centre; on a hit the region scan below is skipped through its
                        // secondPoint == null condition.
                        int checkColor1 = bitmap.getPixel(width / 2, height / 2);
                        if (checkColor1 == OverlayPainter.HIGHLIGHT_COLOR) {
                            int checkColor2 = bitmap.getPixel(width / 2 + 1, height / 2);
                            if (checkColor2 == OverlayPainter.HIGHLIGHT_COLOR) {
                                int checkColor3 = bitmap.getPixel(width / 2, height / 2 + 1);
                                if (checkColor3 == OverlayPainter.HIGHLIGHT_COLOR) {
                                    int checkColor4 = bitmap.getPixel(width / 2 + 1, height / 2 + 1);
                                    if (checkColor4 == OverlayPainter.HIGHLIGHT_COLOR) {
                                        // got it
                                        secondPoint = new Point(width / 2, height / 2);
                                    }
                                }
                            }
                        }

                        // Falls back to the middle fifth of each axis, e.g. columns 960 to 1439
                        // and rows 432 to 647 on a 2400x1080 bitmap, with the same 2x2 test as the
                        // first search.
                        outer2:
                        for (int i = width * 4 / 10, w = width * 6 / 10; i < w && secondPoint == null; i++) {
                            for (int j = height * 4 / 10, h = height * 6 / 10; j < h; j++) {
                                int color = bitmap.getPixel(i, j);
                                if (color == OverlayPainter.HIGHLIGHT_COLOR) {
                                    // check bottom & bottom right & right
                                    int bottom = bitmap.getPixel(i, j + 1);
                                    int bottomRight = bitmap.getPixel(i + 1, j + 1);
                                    int right = bitmap.getPixel(i + 1, j);

                                    if (bottom == bottomRight && bottomRight == right && right == OverlayPainter.HIGHLIGHT_COLOR) {
                                        secondPoint = new Point(i, j);
                                        break outer2;
                                    }
                                } else if (DeviceInfo.isVivo()) {
                                    // allow the marker color to differ by 1 on these devices
                                    if (Math.abs(color - MARKER_COLOR) == 1) {
                                        // check bottom & bottom right & right
                                        int bottom = bitmap.getPixel(i, j + 1);
                                        int bottomRight = bitmap.getPixel(i + 1, j + 1);
                                        int right = bitmap.getPixel(i + 1, j);

                                        if (bottom == bottomRight && bottomRight == right && right == color) {
                                            secondPoint = new Point(i, j);
                                            break outer2;
                                        }
                                    }
                                }
                            }
                        }
                        if (secondPoint != null) {
                            // 查找第三个点

                            // search the bottom right corner, check the last 3/10 areas
                            Point thirdPoint = null;
                            outer3:
                            for (int i = width - 1, w = width * 7 / 10; i > w; i--) {
                                // Walks leftward by column and upward by row from the bottom-right
                                // pixel over the last 30 percent of each axis, so a match is the
                                // bottom-right pixel of a 2x2 block, checked against its upper,
                                // left and upper-left neighbours. On 2400x1080 that is x 2399 down
                                // to 1681 and y 1079 down to 757.
                                for (int j = height - 1, h = height * 7 / 10; j > h; j--) {
                                    int color = bitmap.getPixel(i, j);
                                    if (color == OverlayPainter.HIGHLIGHT_COLOR) {
                                        // check up & up left & left
                                        int up = bitmap.getPixel(i, j - 1);
                                        int upLeft = bitmap.getPixel(i - 1, j - 1);
                                        int left = bitmap.getPixel(i - 1, j);

                                        if (up == upLeft && upLeft == left && left == OverlayPainter.HIGHLIGHT_COLOR) {
                                            thirdPoint = new Point(i, j);
                                            break outer3;
                                        }
                                    } else if (DeviceInfo.isVivo()) {
                                        // allow the marker color to differ by 1 on these devices
                                        if (Math.abs(color - MARKER_COLOR) == 1) {
                                            // check up & up left & left
                                            int up = bitmap.getPixel(i, j - 1);
                                            int upLeft = bitmap.getPixel(i - 1, j - 1);
                                            int left = bitmap.getPixel(i - 1, j);

                                            if (up == upLeft && upLeft == left && left == color) {
                                                thirdPoint = new Point(i, j);
                                                break outer3;
                                            }
                                        }
                                    }
                                }
                            }

                            if (thirdPoint != null) {
                                // Built only when all three searches hit; otherwise result stays
                                // null and the markers stay up for the next frame.
                                result = new AnchorResult(firstPoint, secondPoint, thirdPoint);
                            }
                        }
                    }
                }
            }
        }
        // got it
        if (result != null) {
            // Bitmap positions are compared with the screen width, so scale converts the bitmap
            // span between markers into screen width.
            int width = screenWidth;
            if (result.leftPoint != null && result.centerPoint != null && result.rightPoint != null) {
                boolean leftIsZero = false;
                boolean rightPosGood = false;
                boolean middlePreGood = false;
                boolean middlePosGood = false;
                // Expected positions when no correction is needed: left marker at x 0, centre
                // marker within 10 px of width / 2 and right marker within 10 px of width - 120.
                leftIsZero = result.leftPoint.x == 0;
                middlePreGood = Math.abs(result.centerPoint.x - width / 2) < 10;
                rightPosGood = Math.abs((width - 120) - result.rightPoint.x) < 10;

                // With the left marker at 0, either the right or the centre marker in place means
                // identity; otherwise scale is width over the span to 120 px past the right
                // marker. Trace: width 2400, right x 2159, centre x 1080: neither is within 10, so
                // scale = 2400 / (2159 + 120) ≈ 1.0531.
                if (leftIsZero) {
                    if (Math.abs((width - result.rightPoint.x) - 120) < 10) {
                        result.leftOffset = 0;
                        result.scale = 1f;
                    } else if (Math.abs((result.centerPoint.x) - width / 2) < 10) {
                        result.leftOffset = 0;
                        result.scale = 1f;
                    } else {
                        result.leftOffset = 0;
                        // 缩放比例，采用right点 计算
                        result.scale = (float)width / (result.rightPoint.x + 120 - result.leftPoint.x);
                    }
                } else {
                    // Centre and right markers both in their unshifted places win over a nonzero
                    // left x and give identity.
                    if (middlePreGood && rightPosGood) {
                        result.leftOffset = 0;
                        result.scale = 1f;
                    } else {
                        // Otherwise the expected positions are shifted by the left marker's x.
                        // Trace: width 2400, left x 40, centre x 1240, right x 2319: |1240 - 1200
                        // - 40| = 0 and |2319 + 120 - 2400 - 40| = 1, so leftOffset is 40 and
                        // scale is 1.
                        middlePosGood = Math.abs(result.centerPoint.x - width / 2 - result.leftPoint.x) < 10;
                        rightPosGood = Math.abs(result.rightPoint.x + 120 - width - result.leftPoint.x) < 10;
                        result.leftOffset = result.leftPoint.x;
                        if (middlePosGood && rightPosGood) {
                            result.scale = 1;
                        } else {
                            // When either shifted check fails, the scale uses the span from the
                            // left marker to 120 px past the right marker, as in the left-at-zero
                            // case.
                            result.scale = (float)width / (result.rightPoint.x + 120 - result.leftPoint.x);
                        }
                    }
                }
                // topOffset comes from the left marker's y in every case, even when scale and
                // leftOffset give identity.
                result.topOffset = result.leftPoint.y;
                // Snaps near-identity scales, e.g. 2400 / 2399 ≈ 1.00042 becomes 1, so the
                // identity test in loadCachedOrDetect can match.
                if (Math.abs(result.scale - 1) < 0.001) { // 相似的值，设置为1
                    result.scale = 1;
                }
            }

            // Success ends the attempt: the clock is cleared so the next call starts a new one,
            // and the markers are removed.
            lastResult = result;
            detectStartTime = -1;

            handler.sendEmptyMessage(100120);
            detecting = false;
        }

        return result;
    }

    /**
     * Serialises as "leftOffset_scale", e.g. "0_1.0"; this string is both what is stored and what
     * detectAnchor compares, and topOffset is left out.
     */
    public final String resultToString(AnchorResult result) {
        return result.leftOffset + "_" + result.scale;
    }
    /**
     * Key for the primary result, e.g. "anchor_0_2400_1080"; it reads screenWidth and screenHeight
     * as they stand at the time of the call.
     */
    public final String anchorKey(Context context) {
        return String.format("anchor_%s", currentRotation(context) + "_" + screenWidth + "_" + screenHeight);
    }
}
