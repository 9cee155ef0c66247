/*
 * Draws a translucent, non-touchable overlay window of guide lines, working out where a ray from
 * the white ball meets a rectangle and where it rebounds. The constructor builds the paints and
 * window parameters and may shift the window by the anchor detector's last result; attach then
 * adds the window through FloatWindowManager. Each update stores the latest ball data and, the
 * first time region coordinates arrive, derives the rectangle, its inset copy and its edge zones,
 * then redraws. drawFrame clears the surface and calls drawLines, which picks a start point and a
 * mode for drawRay; drawRay finds the wall hit, draws with drawSegment or drawExtendedRay, and may
 * recurse once for the rebound. Points are held in Bounds objects with x in top and y in left.
 */
package app.assist.guideline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dalrizo.bankshooter.AssistantApplication;

import java.util.HashMap;

import app.tracking.EventTracker;
import app.anchor.detect.AnchorResult;
import app.anchor.detect.Bounds;
import app.anchor.detect.LocationAnchorDetector;
import app.detect.event.BallsInfoEvent;
import app.detect.event.EvnoRelEvent;
import app.overlay.FloatWindowManager;
import app.overlay.WindowTypes;
import app.state.observer.ListenerRegistry;
import app.display.DeviceUtils;

    /**
     * Also a registry observer, so the line width follows the remote "guidelineStyle" value while
     * the view is alive.
     */
    public class AssistLineView extends SurfaceView implements SurfaceHolder.Callback, ListenerRegistry.KeyedObserver {


        /**
         * Builds all drawing state up front; nothing is drawn until the surface exists and update
         * has supplied data.
         */
        public AssistLineView(Context context) {
            super(context);
            surfaceHolder = getHolder();
            // TRANSLUCENT format together with setZOrderOnTop lets cleared pixels show whatever
            // lies under the overlay.
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            surfaceHolder.addCallback(this);
            setZOrderOnTop(true);

            //线
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.parseColor("#80FFFFFF"));
            strokePaint.setStyle(Paint.Style.STROKE);
            // guidelineStyle 1 selects thick lines; any other value selects thin ones.
            if (AssistantApplication.instance.getRemoteConfig().guidelineStyle == 1) {
                setLineWidth("thick");
            } else {
                setLineWidth("thin");
            }
            AssistantApplication.instance.getRemoteConfig().addListener(this);
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Color.parseColor("#A0FFFFFF"));
            fillPaint.setStyle(Paint.Style.FILL);
            //外描边
            edgePaint = new Paint();
            edgePaint.setAntiAlias(true);
            edgePaint.setStrokeWidth(1);
            edgePaint.setColor(Color.parseColor("#80000000"));
            edgePaint.setStyle(Paint.Style.STROKE);

            // margin is 60 dp in pixels; it is the window's default horizontal offset and is
            // subtracted from screen x coordinates in update and drawLines.
            screenWidth = DeviceUtils.getScreenWidth(this.getContext());
            screenHeight = DeviceUtils.getScreenHeight(this.getContext());
            margin = DeviceUtils.dpToPxFromContext(getContext(), 60);

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = this.getContext().getPackageName();
            // These flags keep the overlay out of touch and focus handling, so input goes to the
            // windows beneath it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
            layoutParams.type = WindowTypes.overlayType();
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            // The window is narrower than the screen by one margin on each side, e.g. screen width
            // 2400 and margin 180 give 2040.
            layoutParams.width = screenWidth - 2*margin;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // guidePoint briefly holds the window origin here (x in top, y in left) before it is
            // copied into layoutParams; drawLines later reuses it for the ball position.
            guidePoint.top = margin;
            guidePoint.left = 0;
            LocationAnchorDetector detector = LocationAnchorDetector.getInstance();
            //按锚点检测结果缩放、平移
            if (detector.adjustEnabled) {
                AnchorResult anchor = detector.lastResult;
                // The shift applies only when a result exists and is flagged ready; otherwise the
                // window stays at x = margin, y = 0.
                if (anchor != null && detector.resultReady) {
                    float scale = anchor.scale;
                    int scaledWidth = (int) (guidePoint.right * scale);
                    int scaledHeight = (int) (guidePoint.bottom * scale);
                    guidePoint.right = scaledWidth;
                    guidePoint.bottom = scaledHeight;
                    // x is shifted by the anchor's leftOffset and then scaled, y by its topOffset.
                    // For example, margin 180, leftOffset 20 and scale 0.9 give 144.
                    guidePoint.top = (int) ((guidePoint.top - anchor.leftOffset) * scale);
                    guidePoint.left = (int) (scale * (guidePoint.left - anchor.topOffset));
                }
            }
            // The origin, shifted or not, becomes the window position.
            layoutParams.x = guidePoint.top;
            layoutParams.y = guidePoint.left;
        }

        /**细线粗线*/
        private void setLineWidth(String style) {
            // "thick" (any case) is 1 dp converted to px and truncated, e.g. density 2.75 gives 2
            // px; any other string is a fixed 1 px.
            if (style.equalsIgnoreCase("thick")) {
                int pxValue = (int) (1.0f *getResources().getDisplayMetrics().density);
                strokePaint.setStrokeWidth(pxValue);
            } else {
                strokePaint.setStrokeWidth(1);
            }
        }

        public void attach() {
            // Adds the window on the first call; once attached it only pushes the current
            // layoutParams, so it can be called again after they change.
            if (getParent() == null) {
                FloatWindowManager.getInstance(AssistantApplication.instance).addView(this, layoutParams);
            } else {
                FloatWindowManager.getInstance(AssistantApplication.instance).updateView(this, layoutParams);
            }
        }

        public void detach() {
            FloatWindowManager.getInstance(AssistantApplication.instance).removeView(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Repaints the last stored state, or a blank frame without a model, as soon as a
            // surface exists, because updates made before then get no canvas.
            drawFrame();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        public void update(BallsInfoEvent model, EvnoRelEvent info) {
            // model is stored even when null, which makes the next frame blank, while a null info
            // keeps the one from an earlier call.
            guideModel = model;
            if (info!=null) {
                guideInfo = info;
            }
            boolean needRecalc = false;
            // The geometry is built only once: after guideBounds is set, later coordinates never
            // change it.
            if (guideBounds == null && model!=null && info!=null && info.coordinate!=null) {
                guideBounds = new Rect();
                // Example with screenHeight 1080: top 256, bottom 986, so the height is 730.
                guideBounds.top = Math.round(screenHeight*0.237037f);
                guideBounds.bottom = Math.round(screenHeight*0.912963f);
                // The rectangle is twice as wide as it is tall and centred in the space right of
                // coordinate.left; e.g. screenWidth 2400, coordinate.left 100 and height 730 give
                // (2400-100-1460)/2 = 420, so left 520 and right 1980.
                guideBounds.left = info.coordinate.left + (screenWidth-info.coordinate.left-2*(guideBounds.bottom-guideBounds.top))/2;
                guideBounds.right = screenWidth - (screenWidth-info.coordinate.left-2*(guideBounds.bottom-guideBounds.top))/2;

                // With height 730 the radius is round(21.9) = 22.
                dotRadius = Math.round(guideBounds.height()*0.03f);
                needRecalc = true;
            }

            if (needRecalc) {
                // lineBounds is guideBounds moved left by margin, into the coordinate space of a
                // window whose default x offset is margin.
                lineBounds.left = guideBounds.left-margin;
                lineBounds.top = guideBounds.top;
                lineBounds.bottom = guideBounds.bottom;
                lineBounds.right = guideBounds.right-margin;
                // insetBounds shrinks lineBounds by dotRadius on each side, e.g. left 520 - 180 +
                // 22 = 362.
                insetBounds.left = guideBounds.left-margin  + dotRadius;
                insetBounds.top = guideBounds.top + dotRadius;
                insetBounds.bottom = guideBounds.bottom - dotRadius;
                insetBounds.right = guideBounds.right-margin - dotRadius;
                // With height 730, cornerSize is round(54.0) = 54 and centerGap round(45.99) = 46,
                // so innerTop is 256 + 54 = 310, innerBottom 932, and centerLeft/centerRight sit
                // 46 px either side of the horizontal midpoint; isOnEdge uses these zones.
                cornerSize = Math.round(lineBounds.height()*0.0739726f);
                centerGap = Math.round(lineBounds.height()*0.063f);
                innerLeft = lineBounds.left + cornerSize;
                innerRight = lineBounds.right  - cornerSize;
                centerLeft = lineBounds.left + lineBounds.width()/2 - centerGap;
                centerRight = lineBounds.left + lineBounds.width()/2 + centerGap;
                innerTop = lineBounds.top + cornerSize;
                innerBottom = lineBounds.bottom - cornerSize;
            }
            drawFrame();
        }

        public final void drawFrame() {
            // Each call repaints the whole surface, clearing it to transparent first so lines from
            // earlier frames do not linger; a null canvas skips the frame, and any exception while
            // drawing is printed and the frame dropped.
            if (guideModel != null) {
                try {
                    Canvas canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawLines( canvas);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Canvas canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // drawEmpty draws nothing, so a null model leaves only the cleared,
                        // transparent surface.
                        drawEmpty();
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public final void drawLines( Canvas canvas) {
            // Relies on update having stored a guideInfo with a coordinate and on the geometry
            // from its first pass; the logged flag lives on the config object, so the event goes
            // out once for that object, not once per frame.
            if (!AssistantApplication.instance.getRemoteConfig().guidelineLogged) {
                AssistantApplication.instance.getRemoteConfig().guidelineLogged = true;
                //打印预估指示线的日志
                EventTracker.track("app_draw_guideline",  new HashMap<String, Object>());
            }
            // The colour is reset on every frame to white at half alpha.
            strokePaint.setColor(Color.WHITE);
            strokePaint.setAlpha(128);
            //辅助线是否开启
            if (AssistantApplication.instance.getRemoteConfig().assistLineOpen) {
                //白球顶边，预估直射线
                if (guideModel.whiteCircleCloseEdge && AssistantApplication.instance.getRemoteConfig().assistLineVisible) {
                    // Ball positions are relative to the detected region: adding
                    // coordinate.left/top gives screen coordinates and subtracting margin gives
                    // window ones; snapToEdge then pulls points lying just outside insetBounds
                    // onto it.
                    guidePoint.top = guideModel.whiteBall.x + guideInfo.coordinate.left - margin;
                    guidePoint.left = guideModel.whiteBall.y + guideInfo.coordinate.top ;
                    snapToEdge(guidePoint, insetBounds);
                    drawRay(canvas, guidePoint, -1, guideModel.lineAngle, insetBounds, 4);
                } else {
                    guidePoint.top = guideModel.whiteCircle.x + guideInfo.coordinate.left - margin;
                    guidePoint.left = guideModel.whiteCircle.y + guideInfo.coordinate.top ;
                    snapToEdge(guidePoint, insetBounds);

                    if (guideModel.shortLine2Len > 0 ) {
                        drawRay(canvas, guidePoint,
                                (DeviceUtils.dpToPxFromContext(getContext(), 4) + guideModel.shortLine2Len), guideModel.shortLine2Angle, lineBounds, 1);
                    }

                    if (guideModel.shortLine1Len > 0) {
                        if (AssistantApplication.instance.getRemoteConfig().assistLineVisible) {
                            drawRay(canvas, guidePoint,
                                    (DeviceUtils.dpToPxFromContext(getContext(), 4) + guideModel.shortLine1Len), guideModel.shortLine1Angle, insetBounds, 2);
                        } else {
                            drawRay(canvas, guidePoint,
                                    (DeviceUtils.dpToPxFromContext(getContext(), 4) + guideModel.shortLine1Len), guideModel.shortLine1Angle, lineBounds, 1);
                        }
                    }
                }
            }
        }
        public final void drawSegment(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
            // Every drawn line passes through here; the first call per config object sends one
            // "app_draw_guideline_ok" event.
            if (!AssistantApplication.instance.getRemoteConfig().guideOkLogged) {
                AssistantApplication.instance.getRemoteConfig().guideOkLogged = true;
                //打印预估指示线的日志
                EventTracker.track("app_draw_guideline_ok",  new HashMap<String, Object>());
            }

            canvas.drawLine(x1,y1,x2,y2, paint);
        }
        /**
         * 画线
         * mode 1  越界允许延伸
         * mode 2 越界反弹
         * mode 3  线段，不反弹
         * mode 4  线段，反弹
         * */
        public final void drawRay(Canvas canvas, Bounds origin, float len, float angle, Rect bounds, int mode) {

            // Mode 3 draws rebound segments; one pointing back opposite lineAngle, within 1
            // degree, is skipped. Example: lineAngle 30 and angle 210 give |30-210-180| = 360, and
            // 360 % 360 = 0, so nothing is drawn.
            if (mode==3 && Math.abs(guideModel.lineAngle - angle - 180)%360 <= 1) {
                return;
            }
            float insetY = 0;
            float insetX = 0;
            // insetX/insetY move the start point len pixels along the ray; mode 3 and a negative
            // len (the -1 from drawLines) keep the start at the origin.
            if (mode!=3 && (len>=0)) {
                insetY = (float) (Math.abs(Math.sin(angle * Math.PI / 180d)) * len);
                insetX = (float) (Math.abs(Math.cos(angle * Math.PI / 180d)) * len);
            }
            // Angles are degrees in canvas space with y pointing down: 0 to 90 heads right and
            // down, 90 to 180 left and down, 180 to 270 left and up, 270 to 360 right and up;
            // angles outside [0, 360) draw nothing.
            if (angle>=0 && angle<90) {
                // First try the right wall: proY is where the ray crosses x = bounds.right.
                // Example: origin (100, 100), angle 30, right 500, bottom 400 gives proY = 100 +
                // 400·tan30° ≈ 330, a right-wall hit with rebound angle 150.
                int proX = bounds.right;
                int proY = (int) (origin.left + (proX - origin.top) * Math.abs(Math.tan(angle * Math.PI / 180d)));
                float nexAngle = 180-angle;
                // Past the bottom means the ray meets the bottom wall first, so the rebound
                // mirrors across a horizontal wall as 360-angle; a bottom hit still beyond the
                // right edge is marked -1 and nothing is drawn.
                if (proY > bounds.bottom) {
                    proY = bounds.bottom;
                    nexAngle = 360-angle;
                    proX = (int) (origin.top + (proY - origin.left) / Math.abs(Math.tan(angle * Math.PI / 180d)));
                    if (proX>bounds.right) {
                        proX = -1;
                        proY = -1;
                        nexAngle = angle;
                    }
                }
                // Zero or negative coordinates, including the -1 marker, count as no hit.
                if (proX>0 && proY>0){
                    // isEdge can match exactly because proX or proY was set to a bounds edge;
                    // isInside tests the inset start point, not the origin.
                    boolean isEdge = isOnEdge(proX,proY,bounds);
                    boolean isInside = isInside(origin.top+insetX, origin.left+insetY,bounds);
                    // Mode 2 draws to the wall and stops, unless the hit falls in a corner or
                    // centre zone, where the ray runs on past the wall instead; mode 1 always
                    // draws the extended ray.
                    if (mode==2) {
                        if (isInside) {
                            if (isEdge) {
                                drawExtendedRay(canvas, origin, len, angle);
                            } else {
                                drawSegment(canvas, origin.top+insetX, origin.left+insetY, proX, proY, strokePaint);
                            }
                        }
                    } else if (mode==1) {
                        if (isInside) {
                            drawExtendedRay(canvas, origin, len, angle);
                        }
                    }
                    // Insets are zero in mode 3, so the segment starts at the origin as given.
                    if (mode==3) {
                        drawSegment(canvas, origin.top+insetX, origin.left+insetY, proX, proY, strokePaint);
                    }

                    // A mode 2 hit outside the zones rebounds: a dot of dotRadius marks the hit,
                    // then one mode 3 segment runs from it across lineBounds at nexAngle; the
                    // recursive call only reads cachedPoint, and mode 3 never recurses, so the
                    // chain stops after one rebound.
                    if (mode==2 && !isEdge) {
                        if (isInside) {
                            canvas.drawCircle(proX, proY, dotRadius, strokePaint);
                        }
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }

                    // Mode 4 draws the rebound whether or not the hit lies in an edge zone, and
                    // draws nothing before the hit.
                    if (mode==4) {
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }
                }


            } else if (angle>=90 && angle<180) {
                // The same steps mirrored for rays heading left and down: the left wall first,
                // then the bottom; tan is taken as an absolute value, so the direction comes from
                // the subtraction.
                int proX  = bounds.left;
                int proY  = (int) (origin.left + (origin.top - proX)* Math.abs(Math.tan(angle * Math.PI / 180d)));

                float nexAngle = 180-angle;
                if (proY > bounds.bottom) {
                    proY = bounds.bottom;
                    nexAngle = 360-angle;
                    proX = (int) (origin.top - (proY - origin.left)/Math.abs(Math.tan(angle * Math.PI / 180d)));
                    if (proX<bounds.left) {
                        proX = -1;
                        proY = -1;
                        nexAngle = angle;
                    }
                }
                if (proX>0 && proY>0){
                    boolean isEdge = isOnEdge(proX,proY,bounds);
                    boolean isInside = isInside(origin.top-insetX, origin.left+insetY,bounds);
                    if (mode==2) {
                        if (isInside) {
                            if (isEdge) {
                                drawExtendedRay(canvas, origin, len, angle);
                            } else {
                                drawSegment(canvas, origin.top-insetX, origin.left+insetY, proX, proY, strokePaint);
                            }
                        }

                    } else if (mode==1) {
                        if (isInside) {
                            drawExtendedRay(canvas, origin, len, angle);
                        }
                    }


                    // As in the first quadrant, mode 3 insets are zero, so the plus signs here
                    // leave the start unchanged.
                    if (mode==3) {
                        drawSegment(canvas, origin.top+insetX, origin.left+insetY, proX, proY, strokePaint);
                    }

                    if (mode==2 && !isEdge) {
                        if (isInside) {
                            canvas.drawCircle(proX, proY, dotRadius, strokePaint);
                        }
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }


                    if (mode==4) {
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }
                }

            } else if (angle>=180 && angle<270) {
                // Rays heading left and up try the left wall first, then the top. 540-angle
                // mirrors across a vertical wall and keeps the result in range, e.g. 200 gives
                // 340; a top hit uses 360-angle, so 200 gives 160.
                int proX  = bounds.left;
                int proY  = (int) (origin.left - (origin.top - proX)*Math.abs(Math.tan(angle * Math.PI / 180d)));
                float nexAngle = 540-angle;
                if (proY < bounds.top) {
                    proY = bounds.top;
                    nexAngle = 360-angle;
                    proX = (int) (origin.top - (origin.left- proY)/Math.abs(Math.tan(angle * Math.PI / 180d)));
                    if (proX<bounds.left) {
                        proX = -1;
                        proY = -1;
                        nexAngle = angle;
                    }
                }
                if (proX>0 && proY>0){
                    boolean isEdge = isOnEdge(proX,proY,bounds);
                    boolean isInside = isInside(origin.top-insetX, origin.left-insetY,bounds);
                    if (mode==2) {
                        if (isInside) {
                            if (isEdge) {
                                drawExtendedRay(canvas, origin, len, angle);
                            } else {
                                drawSegment(canvas, origin.top-insetX, origin.left-insetY, proX, proY, strokePaint);
                            }
                        }
                    } else if (mode==1) {
                        if (isInside) {
                            drawExtendedRay(canvas, origin, len, angle);
                        }
                    }
                    if (mode==3) {
                        drawSegment(canvas, origin.top+insetX, origin.left+insetY, proX, proY, strokePaint);
                    }

                    if (mode==2 && !isEdge) {
                        if (isInside) {
                            canvas.drawCircle(proX, proY, dotRadius, strokePaint);
                        }
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }

                    if (mode==4) {
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }
                }
            } else if (angle>=270 && angle<360) {
                // Rays heading right and up try the right wall first, then the top; e.g. 300
                // rebounds to 240 off the right wall and to 60 off the top.
                int proX  = bounds.right;
                int proY  = (int) (origin.left - (proX - origin.top)*Math.abs(Math.tan(angle * Math.PI / 180d)));
                float nexAngle = 540-angle;
                if (proY < bounds.top) {
                    proY = bounds.top;
                    nexAngle = 360-angle;
                    proX = (int) (origin.top + (origin.left-proY)/Math.abs(Math.tan(angle * Math.PI / 180d)));
                    if (proX>bounds.right) {
                        proX = -1;
                        proY = -1;
                        nexAngle = angle;
                    }
                }
                if (proX>0 && proY>0){
                    boolean isEdge = isOnEdge(proX,proY,bounds);
                    boolean isInside = isInside(origin.top+insetX, origin.left-insetY,bounds);
                    if (mode==2) {
                        if (isInside) {
                            if (isEdge) {
                                drawExtendedRay(canvas, origin, len, angle);
                            } else {
                                drawSegment(canvas, origin.top+insetX, origin.left-insetY, proX, proY, strokePaint);
                            }
                        }
                    } else if (mode==1) {
                        if (isInside) {
                            drawExtendedRay(canvas, origin, len, angle);
                        }
                    }
                    if (mode==3) {
                        drawSegment(canvas, origin.top+insetX, origin.left+insetY, proX, proY, strokePaint);
                    }
                    if (mode==2 && !isEdge) {
                        if (isInside) {
                            canvas.drawCircle(proX, proY, dotRadius, strokePaint);
                        }
                        if (cachedPoint==null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;

                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }
                    if (mode == 4) {
                        if (cachedPoint == null) {
                            cachedPoint = new Bounds();
                        }
                        cachedPoint.top = proX;
                        cachedPoint.left = proY;
                        drawRay(canvas, cachedPoint, len, nexAngle, lineBounds, 3);
                    }
                }

            }
        }

        public final void drawExtendedRay(Canvas canvas, Bounds origin, float len, float angle) {
            // Draws from len pixels along the ray out to 200 times len, far enough to cross the
            // window, e.g. len 112 at angle 0 spans x+112 to x+22400.
            float y = (float) (Math.abs(Math.sin(angle * Math.PI / 180d)) * len);
            float x = (float) (Math.abs(Math.cos(angle * Math.PI / 180d)) * len);

            // x and y are absolute values, so each quadrant applies the same direction signs as
            // drawRay.
            if(angle>=0 && angle<90){
                drawSegment(canvas,
                        (origin.top + x),
                        (origin.left + y),
                        (origin.top + x*200),
                        ( origin.left + y*200),
                        strokePaint);

            } else if (angle>=90 && angle<180) {
                drawSegment(canvas,
                        (origin.top - x),
                        (origin.left + y),
                        (origin.top - x*200),
                        ( origin.left + y*200),
                        strokePaint);

            } else if (angle>=180 && angle<270) {
                drawSegment(canvas,
                        (origin.top - x),
                        (origin.left- y),
                        (origin.top - x*200),
                        ( origin.left - y*200),
                        strokePaint);

            } else if (angle>=270 && angle<360) {
                drawSegment(canvas,
                        (origin.top + x),
                        (origin.left - y),
                        (origin.top + x*200),
                        (origin.left - y*200),
                        strokePaint);
            }
        }

        public final boolean isInside(float x, float y, Rect bounds) {
            // All four sides are inclusive, so a point on the edge counts as inside.
            return (x>=bounds.left && x<=bounds.right && y>=bounds.top && y<=bounds.bottom);
        }

        public final boolean isOnEdge(int x, int y, Rect bounds) {
            // The zone limits come from update and are measured from lineBounds, whatever
            // rectangle is passed. A side hit is in a zone above innerTop or below innerBottom; a
            // top or bottom hit is in a zone within cornerSize of a corner or strictly inside the
            // centre band. With innerTop 310, a right-wall hit at y 300 returns true; a point on
            // no edge returns false.
            if (x==bounds.right || x == bounds.left) {
                if (y < innerTop || y > innerBottom) {
                    return true;
                } else{
                    return false;
                }
            } else if(y==bounds.top || y == bounds.bottom)  {
                if (x < innerLeft || x > innerRight || (x > centerLeft && x < centerRight)) {
                    return true;
                } else{
                    return false;
                }
            }
            return false;
        }

        //边缘吸附
        public final void snapToEdge(Bounds origin, Rect edge) {
            // Only coordinates less than 4 px outside an edge move onto it; points inside or
            // further out stay put. Example: with edge.left 362, x 360 becomes 362 while x 357 is
            // left alone.
            if (origin.top<edge.left && edge.left-origin.top < 4) {
                origin.top = edge.left;
            } else if (origin.top>edge.right && origin.top-edge.right < 4) {
                origin.top = edge.right;
            }
            if (origin.left<edge.top && edge.top-origin.left <4) {
                origin.left = edge.top;
            } else if (origin.left> edge.bottom && origin.left-edge.bottom <4) {
                origin.left = edge.bottom;
            }
        }

        /**
         * Draws nothing; drawFrame has already cleared the surface before calling it.
         */
        public final void drawEmpty() {
        }

        /**
         * 动态配置变化
         */
        @Override
        public void onNotify(ListenerRegistry registry, String key, Object value) {
            // Only "guidelineStyle" is handled; the paint is reused, so the new width shows on the
            // next drawn frame.
            switch (key) {
                case "guidelineStyle":
                    if (AssistantApplication.instance.getRemoteConfig().guidelineStyle == 1) {
                        setLineWidth("thick");
                    } else {
                        setLineWidth("thin");
                    }
                    break;
            }
        }

        @Override
        public String key() {
            // Constant key that identifies this observer to ListenerRegistry.
            return "AssistLineView";
        }

        /**
         * The view's own holder, taken once in the constructor; every frame locks and posts
         * through it.
         */
        public SurfaceHolder surfaceHolder;

        /**
         * Read once at construction and used for the window width and for guideBounds.
         */
        public int screenWidth;
        public int screenHeight;
        public int margin;

        //线
        public Paint strokePaint;
        //填充
        public Paint fillPaint;
        //外描框
        public Paint edgePaint;


        /*guideModel为提供给布局的线的数据
         * */
        public BallsInfoEvent guideModel;
        /*guideInfo为布局区域（四边阴影区域）信息
         * */
        public EvnoRelEvent guideInfo;
        /*窗口
         * */
        public WindowManager.LayoutParams layoutParams;
        /*guidePoint目前为白球的位置信息
         * */
        public Bounds guidePoint = new Bounds();

        /**
         * Shared start point for rebound segments, created on first use and overwritten on each
         * rebound.
         */
        public Bounds cachedPoint;

        //用来算点
        public Rect guideBounds;
        //线框上下留白
        public int dotRadius;
        //线框坐标box
        public Rect lineBounds = new Rect();
        //白线误差集坐标box
        public Rect insetBounds = new Rect();

        /**
         * Edge-zone limits in window coordinates, set once in update: innerLeft/innerRight and
         * innerTop/innerBottom lie cornerSize inside lineBounds, and centerLeft/centerRight lie
         * centerGap either side of its midpoint.
         */
        public int innerLeft;
        public int innerRight;
        public int centerLeft;
        public int centerRight;
        public int innerTop;
        public int innerBottom;
        public int centerGap;
        public int cornerSize;


    }
