/*
 * Transparent SurfaceView placed above other content to show OverlayPainter's output. It redraws
 * when its surface is created and when setMode sees a new mode or a new OverlayPainter.LINE_WIDTH.
 * Each redraw locks the holder's canvas, lets the painter draw and posts the result.
 */
package app.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OverlayView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;
    public   Rect             frame            = new Rect();
    public OverlayPainter painter;

    public int lineWidth= 2;
    /**
     * Starting at -1 means the first setMode call with any other mode redraws.
     */
    public int currentMode = -1;
    public OverlayView(Context context) {
        super ( context );
        painter = new OverlayPainter(context);
        holder = getHolder();
        holder.addCallback( this );
        // Drawing on top with a translucent format lets whatever lies below show through the
        // cleared pixels.
        setZOrderOnTop( true );
        holder.setFormat( PixelFormat.TRANSLUCENT );
    }

    // Returns true when the overlay had to be redrawn.
    public boolean setMode( int mode ) {
        // A mode change returns before the width check runs. If both change in the same call, the
        // new width is picked up on the next call.
        if(mode!=currentMode){
            currentMode= mode;
            painter.refresh();
            redraw();
            return true;

        }

        // line width changed since the last draw
        if(lineWidth!=OverlayPainter.LINE_WIDTH){
            lineWidth= OverlayPainter.LINE_WIDTH;
            painter.bounds.left=0;
            painter.bounds.top=0;
            painter.bounds.right=lineWidth;
            painter.bounds.bottom=lineWidth;
            redraw();
            return true;
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        // Exceptions from the superclass attach are printed and not rethrown.
        try {
            super.onAttachedToWindow();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        redraw();
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {

    }


    public void redraw() {

        if(frame!=null) {

            // lockCanvas returns null while the surface is not available, for example before
            // surfaceCreated, and the draw is then skipped.
            Canvas canvas = holder.lockCanvas();
            if ( canvas != null){
                painter.draw( canvas );
                holder.unlockCanvasAndPost( canvas );
            }
        }
    }
}
