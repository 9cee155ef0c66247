/*
 * A Button that overrides only its drawable-state hook to change its own alpha; the framework
 * calls that hook whenever a state such as pressed changes.
 */
package com.dalrizo.bankshooter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The main screen's bottom button: a plain button that dims while pressed.
 */
public class HighlightRippleButton extends Button {

    public HighlightRippleButton(Context context) {
        super(context);
    }

    public HighlightRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha drops to 0.7 while pressed and returns to 1 on release; any alpha set elsewhere is
        // replaced at the next state change.
        setAlpha(isPressed() ? 0.7f : 1f);
    }
}
