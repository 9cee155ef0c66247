/*
 * Portrait subclass of PremiumActivity whose only change is hiding the inherited introView
 * entirely, with GONE, when the intro is dismissed.
 */
package com.dalrizo.bankshooter.activity;

import android.view.View;

import app.premium.ui.PremiumActivity;

/** The premium page in portrait, opened from the main screen. */
public class VerticalPremiumActivity extends PremiumActivity {

    @Override
    public void dismissIntro() {
        introView.setVisibility(View.GONE);
    }
}
