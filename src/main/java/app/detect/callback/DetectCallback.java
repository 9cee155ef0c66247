package app.detect.callback;

import android.graphics.Bitmap;

/**
 * Base listener with empty handlers. Subclasses override only the events they need. It keeps the
 * frame handed to onFrame, which the detection engine reads.
 */
public class DetectCallback {
   public String label;
   public Bitmap frame;

   public void onCounter(int counter){}
   public void onHeight(int height){}
   public void onFrame(Bitmap bitmap){ frame = bitmap; }
   public void onResult(int result){}
   public void onMessage(String message){}
   public void onCount(int count){}
   public void onWidth(int width){}
}
