package app.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Singleton manager for {@link WindowManager} 
 */
public class FloatWindowManager {
	
	/**
	 * Held for the life of the singleton; every add, update and remove below goes through this one
	 * reference.
	 */
	public WindowManager mWindowManager;
	public static FloatWindowManager instance;
	
	public FloatWindowManager(Context ctx) {
		mWindowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * Only the first caller's context is used; the context passed on later calls is ignored once
	 * an instance exists.
	 */
	public static synchronized FloatWindowManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new FloatWindowManager(ctx);
			}
		return instance;
	}
	
	/**
	 * Failures, such as updating a view that is not attached, are only printed, so callers get no
	 * signal that the layout was not applied.
	 */
	public void updateView(View view, WindowManager.LayoutParams lp) {
		try {
            mWindowManager.updateViewLayout(view, lp);	
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
    /**
     * If the window cannot be added, for example without overlay permission, the exception is
     * printed and the view stays detached.
     */
    public void addView(View view, WindowManager.LayoutParams lp) {
        try {
            mWindowManager.addView(view, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the view synchronously before returning; removing a view that was never added only
     * prints the exception.
     */
    public void removeView(View view) {
        try {
            mWindowManager.removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
