/*
 * Draws the permission guide as a settings row whose geometry all scales from unit, one eighth of
 * the view height. startAnimationFor drives progress with a ValueAnimator that redraws on each
 * update. The end listener chains the passes, and onDetachedFromWindow sets stopped and cancels
 * the current animator to end the chain.
 */
package com.dalrizo.bankshooter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalrizo.bankshooter.R;

import app.ui.dialog.PermissionAnimEndListener;

/**
 * The guide's picture: a settings row with the app's name and a switch, and a finger that moves to
 * the switch and turns it on. Each pass is one run of progress from 0 to 1; the passes repeat until
 * the view leaves the window.
 */
public class PermissionBottomAnimView extends View {
    public static final long PASS_DURATION_MS = 1600L;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public float progress;
    public boolean stopped;
    public ValueAnimator animator;

    public PermissionBottomAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 16 dp converted to pixels, e.g. 32 px at density 2.
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /**
     * Runs one pass; its PermissionAnimEndListener starts the next one when it ends.
     */
    public static void startAnimationFor(final PermissionBottomAnimView view) {
        if (view.stopped) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PASS_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.progress = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.addListener(new PermissionAnimEndListener(view));
        view.animator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before cancel, since a cancelled pass also ends and would start another.
        stopped = true;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // For a view 160 px tall, unit is 20 px: the card is inset 20 px and its corners are
        // rounded by 20 px.
        float unit = h / 8f;
        paint.setColor(0xFFFFFFFF);
        rect.set(unit, unit, w - unit, h - unit);
        canvas.drawRoundRect(rect, unit, unit, paint);
        // App icon and name.
        int accent = getResources().getColor(R.color.p_button_bg_color);
        paint.setColor(accent);
        canvas.drawCircle(unit * 3, h / 2, unit, paint);
        paint.setColor(0xFF212121);
        canvas.drawText(getResources().getString(R.string.app_name), unit * 5, h / 2 + paint.getTextSize() / 3, paint);
        // Switch: the thumb slides across while the finger presses, then the track lights up.
        float on = Math.max(0f, Math.min(1f, (progress - 0.5f) / 0.2f));
        float trackLeft = w - unit * 7;
        rect.set(trackLeft, h / 2 - unit * 0.6f, w - unit * 3, h / 2 + unit * 0.6f);
        paint.setColor(on < 1f ? 0xFFBDBDBD : accent);
        canvas.drawRoundRect(rect, unit * 0.6f, unit * 0.6f, paint);
        // The track is 4 units wide and the thumb centre keeps 0.6 unit from each end, so it
        // travels 2.8 units.
        float thumbX = trackLeft + unit * 0.6f + on * (rect.width() - unit * 1.2f);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, h / 2, unit * 0.5f, paint);
        // Finger: comes up from the bottom to the switch, then presses it.
        float move = Math.min(1f, progress / 0.5f);
        float fingerX = w / 2 + (thumbX - w / 2) * move;
        float fingerY = h + (h / 2 - h) * move;
        paint.setColor(0x80000000);
        // The finger shrinks to 0.6 unit only while the thumb is sliding, which reads as a press.
        canvas.drawCircle(fingerX, fingerY, on > 0f && on < 1f ? unit * 0.6f : unit * 0.8f, paint);
    }
}
