/*
 * Shows a round overlay button that the user can drag up and down the right edge of the screen.
 * Its icon comes from the remote config and a trackline setting. Its position is stored as screen
 * fractions under saved_location in the form "x_y", which initLayoutParams reads at creation and
 * each ACTION_UP writes back. dispatchTouchEvent moves the window only after the finger passes the
 * touch slop, and it still passes every event on so child views get it.
 */
package app.assist.guideline.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

import app.display.DeviceUtils;
import app.overlay.WindowTypes;

public class FloatingBallView extends FloatingBaseView{
    /**
     * Distance in pixels the finger must move from the down point before a move counts as a drag.
     */
    public float touchSlop;
    /**
     * Set once the slop is passed; after ACTION_UP it stays true for one more second before a
     * posted reset clears it.
     */
    public boolean dragging;
    public int screenHeight;

    /**
     * Raw screen Y at ACTION_DOWN, used only for the slop test.
     */
    public float downRawY;
    /**
     * Raw Y of the previous event, so each move shifts the window by its own step.
     */
    public float lastRawY;
    public float deltaY;
    public float moveDistance;
    public boolean touchEnabled = true;
    public ImageView ballImage;

    public FloatingBallView(Context context) {
        super(context);
        View rootView = inflate(context, R.layout.view_floating_ball, this);

        ballImage = rootView.findViewById(R.id.floating_ball_iv);


        // 拖动偏差值
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Read once here and used as the lower bound while dragging.
        screenHeight = DeviceUtils.getScreenHeight(getContext());

        updateIcon();
    }

    /**
     * The warning icon shows when screenshotEnabled is off. Otherwise the on or off icon follows
     * isLengthenTrackline.
     */
    public void updateIcon(){
        if(AssistantApplication.instance.getRemoteConfig().screenshotEnabled) {
            if(DeviceUtils.isLengthenTrackline()) {
                ballImage.setImageResource(R.drawable.floating_ball_on);
            } else {
                ballImage.setImageResource(R.drawable.floatingball_off);
            }
        } else {
            ballImage.setImageResource(R.drawable.floatingball_warning);
        }
    }

    @Override
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowTypes.overlayType();
        layoutParams.format = PixelFormat.RGBA_8888;
        // With RIGHT|TOP, x is measured from the right edge and y from the top.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        final String string = DeviceUtils.getConfigString("saved_location");
        // Only the second field, the y fraction, is used. For example "0.0_0.5" on a 2000 px
        // screen gives y = 1000. With nothing saved, y is 2000 * 2 / 3 = 1333 by integer division.
        if (!TextUtils.isEmpty(string) && string.contains("_")) {
            String[] str = string.split("_");
            this.layoutParams.y = (int) (Float.parseFloat(str[1]) * DeviceUtils.getScreenHeight(this.getContext()));
        } else {
            this.layoutParams.y = DeviceUtils.getScreenHeight(this.getContext()) * 2 / 3;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With moving turned off, events go straight to the children and no drag state changes.
        if (touchEnabled == false) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downRawY = event.getRawY();
                lastRawY = downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The step is taken before the slop check, so the move that starts a drag shifts
                // the ball by this step only, not by the whole distance from the down point.
                deltaY = event.getRawY() - lastRawY;
                lastRawY = event.getRawY();
                if (!dragging) {
                    moveDistance = Math.abs(event.getRawY() - downRawY);
                    if (moveDistance > touchSlop && !dragging) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    // Compound assignment narrows the float to int, so y = 500 with a step of 3.7
                    // becomes 503.
                    layoutParams.y += deltaY;
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    }
                    // Keeps the whole ball on screen; the bottom limit is the screen height minus
                    // the view's own height.
                    if (layoutParams.y > screenHeight - getHeight()) {
                        layoutParams.y = screenHeight - getHeight();
                    }
                    updateWindowLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                Handler handler = new Handler();
                // Uses a Handler on the current thread's looper to clear the flag one second after
                // lift.
                handler.postDelayed(() -> dragging = false, 1000);
                // Written on every lift, taps included, as fractions. For example y = 1000 on a
                // 2000 px screen is stored as "..._0.5".
                DeviceUtils.putStringSetting("saved_location", layoutParams.x/((float)DeviceUtils.getScreenWidth(getContext()))+"_"+ layoutParams.y/((float)DeviceUtils.getScreenHeight(getContext())));
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setMoveEnable(boolean enable) {
        this.touchEnabled = enable;
    }
}
