/*
 * Keeps one checked flag that drives both the drawing and the callbacks. setChecked is the single
 * place the state changes: it ignores a repeated value, redraws and notifies. performClick routes
 * taps through it.
 */
package com.dalrizo.bankshooter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch: a rounded track (green when on, grey when off) with a white thumb at the
 * right or left end. A click toggles it before the click listener runs; every change is reported
 * to the OnCheckedChangeListener.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onSwitchChanged(SwitchButton buttonView, boolean isChecked);
    }

    public boolean checked;
    public OnCheckedChangeListener onCheckedChangeListener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        // An unchanged value returns early, so the listener fires only on real changes.
        if (checked == isChecked) {
            return;
        }
        checked = isChecked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onSwitchChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // A disabled view never reaches performClick from a touch, so taps on a disabled switch
        // leave it unchanged; a programmatic performClick still toggles it.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Half opacity marks the disabled state; the drawing itself is unchanged.
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2f;
        track.set(0, 0, getWidth(), h);
        paint.setColor(checked ? 0xFF4CAF50 : 0xFF9E9E9E);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb's centre sits one radius in from the chosen end: on a 100×40 view r is 20, so
        // the centre is at x 80 when on or 20 when off, with radius 16.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
