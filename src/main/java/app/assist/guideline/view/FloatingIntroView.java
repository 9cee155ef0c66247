/*
 * Shows a hint bubble in its own overlay window, placed 66 dp above the floating ball's saved
 * position and 186 dp in from the right edge. Tapping the bubble or its close icon removes the
 * window first and then tells the optional IntroListener which of the two was tapped.
 */
package app.assist.guideline.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dalrizo.bankshooter.R;

import app.display.DeviceUtils;
import app.overlay.WindowTypes;

public class FloatingIntroView extends FloatingBaseView{
    /**
     * May be null; each click handler checks it before calling.
     */
    public IntroListener introListener;
    /**
     * Told of a tap on the hint (onBubbleClick) and of its close icon (onBubbleClose).
     */
    public interface IntroListener{
        void onBubbleClick();
        void onBubbleClose();
    }

    public FloatingIntroView(Context context) {
        super(context);
        View rootView = inflate(context, R.layout.view_floating_ball_intro, this);

        // Close icon: the bubble removes itself, then onBubbleClose is called.
        rootView.findViewById(R.id.close).setOnClickListener((view)->{
            detachFromWindow();
            if(introListener != null) {
                introListener.onBubbleClose();
            }
        });

        // A tap anywhere else on the bubble removes it, then onBubbleClick is called.
        rootView.setOnClickListener((view)->{
            detachFromWindow();
            if(introListener != null) {
                introListener.onBubbleClick();
            }
        });
    }

    @Override
    public void attachToWindow(){
        // The position is worked out again on each attach so the bubble follows wherever the ball
        // was last saved.
        final String string = DeviceUtils.getConfigString("saved_location");
        if (!TextUtils.isEmpty(string) && string.contains("_")) {
            String[] str = string.split("_");
            // For example "0.0_0.5" on a 2000 px screen with 66 dp = 198 px gives y = 1000 - 198 =
            // 802.
            this.layoutParams.y = (int) (Float.parseFloat(str[1]) * DeviceUtils.getScreenHeight(this.getContext()) - DeviceUtils.dpToPxFromContext(getContext(), 66));
        } else {
            this.layoutParams.y = DeviceUtils.getScreenHeight(this.getContext()) * 2 / 3 - DeviceUtils.dpToPxFromContext(getContext(), 66);
        }
        super.attachToWindow();
    }

    public void setBallIntroListener(IntroListener introListener){
        this.introListener = introListener;
    }

    @Override
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Gravity is START, so x counts from the left; the bubble's left edge lands 186 dp short
        // of the right edge.
        layoutParams.x = DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dpToPxFromContext(getContext(), 186);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowTypes.overlayType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
    }
}
