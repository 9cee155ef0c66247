/*
 * Draws a magenta square in the top-left corner of a fully cleared canvas. The constructor sizes
 * bounds to LINE_WIDTH by LINE_WIDTH pixels, and OverlayView rewrites bounds when that static
 * width changes. draw first clears every pixel to transparent, so nothing from an earlier frame
 * shows through.
 */
package app.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class OverlayPainter {
    public static final int        HIGHLIGHT_COLOR = Color.parseColor("#ffff00ff");
    /**
     * This static is mutable, and OverlayView compares it with its own copy to detect a width
     * change.
     */
    public static       int        LINE_WIDTH = 2;
    public Paint greenPaint;
    public  Paint magentaPaint;
    public              Rect bounds;
    public Paint clearPaint;
    public OverlayPainter(Context context) {

        greenPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        greenPaint.setColor( Color.GREEN );
        magentaPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        magentaPaint.setColor(  HIGHLIGHT_COLOR);
        bounds = new Rect();
        bounds.left=0;
        bounds.top=0;
        bounds.right = bounds.bottom = LINE_WIDTH;

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    public void draw( Canvas canvas ){
        canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );

        canvas.drawRect(bounds,magentaPaint);


    }
    public void refresh() {
    }

}
