/*
 * Base class for views shown in their own overlay window. The constructor calls the subclass hook
 * initLayoutParams before the subclass constructor body runs, so that hook must not rely on
 * subclass fields. Every add, update and remove goes through FloatWindowManager on the main
 * thread.
 */
package app.assist.guideline.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalrizo.bankshooter.AssistantApplication;

import app.overlay.FloatWindowManager;

public abstract class FloatingBaseView extends FrameLayout {

    /**
     * Filled by initLayoutParams. While it is null, attachToWindow removes the view but does not
     * add it back.
     */
    public WindowManager.LayoutParams layoutParams = null;

    public FloatingBaseView(Context context) {
        super(context);
        initLayoutParams();
    }

    /**
     * Removes the view first if it already has a parent, then adds it with the current
     * layoutParams, so calling this again re-attaches instead of adding twice.
     */
    public void attachToWindow() {
        //first remove
        if (getParent() != null) {
            AssistantApplication.instance.runOnMainThread(()->
                    FloatWindowManager.getInstance(AssistantApplication.instance).removeView(this));
        }

        //then add
        if (layoutParams != null) {
            AssistantApplication.instance.runOnMainThread(()->
                    FloatWindowManager.getInstance(AssistantApplication.instance).addView(this, layoutParams));
        }

    }

    /**
     * Sends changed layoutParams, such as a new y after a drag, to the window.
     */
    public void updateWindowLayout() {
        AssistantApplication.instance.runOnMainThread(()->
        FloatWindowManager.getInstance(AssistantApplication.instance).updateView(this, layoutParams));
    }

    public void detachFromWindow() {
        AssistantApplication.instance.runOnMainThread(()->
                FloatWindowManager.getInstance(AssistantApplication.instance).removeView(this));
    }

    public abstract void initLayoutParams();
}
