/*
 * Landscape subclass of PremiumActivity that adds a static launcher usable from non-activity
 * contexts, and hides the inherited introView with GONE so it no longer takes up layout space.
 */
package com.dalrizo.bankshooter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.premium.ui.PremiumActivity;

/** The premium page in landscape, opened over the game from the overlay's settings panel. */
public class HorizontalPremiumActivity extends PremiumActivity {

    /** The overlay has no activity, so the page starts in a new task. */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HorizontalPremiumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void dismissIntro() {
        introView.setVisibility(View.GONE);
    }
}
