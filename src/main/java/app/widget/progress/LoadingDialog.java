/*
 * Configures a progress HUD through public fields and setters, then hands them to an inner
 * HudDialog that reads them once in its onCreate, which runs the first time dialog is shown.
 * setProgress stores the value and forwards it to progressSink, which exists only after an annular
 * indicator has been built. isShowing and dismiss delegate to the dialog.
 */
package app.widget.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrizo.bankshooter.R;

import app.ui.progress.ProgressCircleView;
import app.ui.progress.ProgressSink;
import app.ui.progress.ViewIds;

/**
 * A progress HUD: a dark panel over a dimmed screen with an indicator, a label and a details
 * label. ANNULAR_DETERMINATE shows the progress out of maxProgress in a ProgressCircleView;
 * SPIN_INDETERMINATE shows a spinner turning animationSpeed times per second.
 */
public class LoadingDialog {

    public enum Style { SPIN_INDETERMINATE, ANNULAR_DETERMINATE }

    public Style style = Style.SPIN_INDETERMINATE;
    public int maxProgress = 100;
    public int progress = 0;
    public String label;
    public String detailsLabel;
    public boolean cancellable = false;
    public int animationSpeed = 1;
    public float dimAmount = 0f;
    /**
     * Set in HudDialog.onCreate only for ANNULAR_DETERMINATE; it stays null for the spinner, so
     * setProgress then just stores the value.
     */
    public ProgressSink progressSink;
    public Dialog dialog;

    public LoadingDialog(Context context) {
        // HudDialog is an inner class, so it reads this object's fields directly; apart from
        // progress through setProgress, changes made after the dialog is created do not reach it.
        dialog = new HudDialog(context);
    }

    public LoadingDialog setStyle(Style style) {
        this.style = style;
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressSink != null) {
            progressSink.setProgress(progress);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public class HudDialog extends Dialog {

        public HudDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.loading_dialog);
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Window dim runs from 0, no darkening, to 1, fully dark; it takes the outer dimAmount
            // as it stands at creation.
            attributes.dimAmount = dimAmount;
            window.setAttributes(attributes);
            setCancelable(cancellable);

            FrameLayout container = findViewById(ViewIds.container);
            View indicator;
            if (style == Style.ANNULAR_DETERMINATE) {
                ProgressCircleView circle = new ProgressCircleView(getContext());
                progressSink = circle;
                // Progress stored earlier, e.g. 40 with max 100, is applied at once, so
                // setProgress calls made before show are not lost.
                progressSink.setMax(maxProgress);
                progressSink.setProgress(progress);
                indicator = circle;
            } else {
                ProgressBar spinner = new ProgressBar(getContext());
                spinner.setIndeterminate(true);
                // The pivot sits at the view's centre (0.5, 0.5 relative) so the spinner turns in
                // place; linear interpolation and infinite repeat keep the speed constant.
                RotateAnimation spin = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // Integer division gives the time per turn: speed 1 gives 1000 ms, speed 3 gives
                // 333 ms.
                spin.setDuration(1000 / animationSpeed);
                spin.setInterpolator(new LinearInterpolator());
                spin.setRepeatCount(Animation.INFINITE);
                spinner.startAnimation(spin);
                indicator = spinner;
            }
            container.addView(indicator);
            setText((TextView) findViewById(ViewIds.label), label);
            setText((TextView) findViewById(ViewIds.details_label), detailsLabel);
        }

        /**
         * A null text leaves the view as the layout declares it; only a non-null text makes it
         * VISIBLE.
         */
        public void setText(TextView view, String text) {
            if (text != null) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
