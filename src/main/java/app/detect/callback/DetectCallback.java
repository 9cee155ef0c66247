package app.detect.callback;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base listener with empty handlers. Subclasses override only the events they need.
 */
public class DetectCallback {
   public String label;

   public DetectCallback() {
      new AtomicInteger(0);
   }

   public void onProgress(int progress){}
   public void onStatus(int status){}
   public void onFrame(Bitmap bitmap){}
   public void onResult(int result){}
   public void onMessage(String message){}
   public void onCount(int count){}
   public void onError(int error){}
}
