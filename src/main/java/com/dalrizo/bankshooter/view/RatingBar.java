/*
 * Builds five ImageViews, each with its own star ShapeDrawable in the empty colour, and gives each
 * a click listener that passes its 1-based position to setRating. setRating stores the count in
 * rateBarNum, recolours the drawables in place, optionally pops the tapped star and notifies the
 * listener.
 */
package com.dalrizo.bankshooter.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five stars in a row. Tapping a star, while the bar is clickable, chooses it and every star before
 * it (gold; the rest stay grey) and reports the count to the OnRatingChangeListener.
 */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(float rating);
    }

    public static final int STAR_COUNT = 5;
    public static final int COLOR_CHOSEN = 0xFFFFC107;
    public static final int COLOR_EMPTY = 0xFFCFD8DC;

    public int rateBarNum = 0;
    public boolean animate = true;
    public OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The bar's clickable flag is what enables rating: each star's listener checks it, so
        // setClickable(false) freezes the rating.
        setClickable(true);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star, so the third star always passes 3.
            final int stars = i + 1;
            ImageView star = new ImageView(context);
            star.setImageDrawable(starDrawable(COLOR_EMPTY));
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        setRating(stars, v);
                    }
                }
            });
            addView(star, new LayoutParams(size, size));
        }
    }

    /**
     * Traces ten points 36° apart, starting straight up and alternating outer radius 50 and inner
     * radius 20 around (50, 52) in a 100-unit box: the first point is (50, 2), the second about
     * (61.8, 35.8).
     */
    public static ShapeDrawable starDrawable(int color) {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float radius = i % 2 == 0 ? 50 : 20;
            float x = 50 + (float) (radius * Math.cos(angle));
            float y = 52 + (float) (radius * Math.sin(angle));
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        // PathShape scales the 100×100 path to whatever bounds the ImageView gives it, e.g. 40 dp.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(100);
        return drawable;
    }

    public void setRating(int stars, View tapped) {
        rateBarNum = stars;
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = (ImageView) getChildAt(i);
            ((ShapeDrawable) star.getDrawable()).getPaint().setColor(i < stars ? COLOR_CHOSEN : COLOR_EMPTY);
            star.invalidate();
        }
        if (animate) {
            // Scales from 130% back to 100% about the star's centre over 200 ms.
            ScaleAnimation pop = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            tapped.startAnimation(pop);
        }
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChanged(stars);
        }
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public int getRateBarNum() {
        return rateBarNum;
    }
}
