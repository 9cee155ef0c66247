/*
 * Draws progress as a white pie wedge that starts at 12 o'clock and grows clockwise in proportion
 * to progress / max, inside a thin white ring. The view is always 40 dp square, and both shapes
 * are inset 4 dp from its edges. Only setProgress asks for a redraw.
 */
package app.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.display.DeviceUtils;

public class ProgressCircleView extends View implements ProgressSink {

    /**
     * Defaults to 100. A change shows only on the next redraw, since setMax does not invalidate.
     */
    public int max = 100;
    public int progress = 0;
    public RectF arcBounds;
    public Paint fillPaint;
    public Paint strokePaint;

    public ProgressCircleView(Context context) {
        super(context);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(DeviceUtils.dpToPx(0.1f, getContext()));
        fillPaint.setColor(0xffffffff);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DeviceUtils.dpToPx(2, getContext()));
        strokePaint.setColor(0xffffffff);
        arcBounds = new RectF();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Degrees swept: 25 of 100 gives 90, a quarter circle.
        final float degrees = progress * 360f / max;
        // A start of 270 is the top of the circle, and useCenter true draws a filled wedge rather
        // than an arc.
        canvas.drawArc(arcBounds, 270, degrees, true, fillPaint);
        final int padding = DeviceUtils.dpToPx(4, getContext());
        // The radius is half the width minus the same 4 dp inset as arcBounds, so the ring frames
        // the wedge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth()/2) - padding, strokePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs from the parent are ignored; the size is always 40 dp by 40 dp.
        int width = DeviceUtils.dpToPx(40, getContext());
        setMeasuredDimension(width, width);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int padding = DeviceUtils.dpToPx(4, getContext());
        // arcBounds is set only here, so the wedge uses the latest size minus 4 dp on each side.
        arcBounds.set(padding, padding, w - padding, h - padding);
    }
}
