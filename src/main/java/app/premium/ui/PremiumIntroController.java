/*
 * Acknowledgement callback that writes MainActivity's stored premium switches. applyPremiumState
 * opens the vertical premium page once, then turns the paid features off and makes the guideline
 * thin when DeviceUtils.isPaid() is true. refresh turns them on and makes the guideline thick when
 * isPaid() is false. Both methods then run one-time initialisations guarded by the bank_shot_valid
 * and guideline_style_valid markers.
 */
package app.premium.ui;

import android.content.Intent;

import com.dalrizo.bankshooter.activity.MainActivity;
import com.dalrizo.bankshooter.activity.VerticalPremiumActivity;

import app.billing.flow.AcknowledgeCallback;
import app.display.DeviceUtils;

public class PremiumIntroController implements AcknowledgeCallback {
    public final MainActivity activity;

    public PremiumIntroController(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void applyPremiumState() {
        // The flag is written before the activity starts, so once the key exists, later calls skip
        // this branch.
        if (!DeviceUtils.hasSetting("fire_premium_intro")) {
            DeviceUtils.putBooleanSetting("fire_premium_intro", true);
            this.activity.startActivity(new Intent(this.activity, VerticalPremiumActivity.class));
        }

        if (DeviceUtils.isPaid()) {
            // Every premium switch is turned off and the guideline reset to thin before
            // MainActivity is told to refresh its premium UI.
            DeviceUtils.putBooleanSetting("pay_status", false);
            DeviceUtils.putBooleanSetting("lengthen_trackline", false);
            DeviceUtils.putBooleanSetting("bank_shot", false);
            DeviceUtils.setGuidelineStyle("thin");
            MainActivity.refreshPremiumUi(this.activity);
        }

        // One-time step: while bank_shot_valid is missing or false, bank_shot is forced off and
        // the marker set, so later calls leave bank_shot untouched.
        if (!DeviceUtils.getBooleanSetting("bank_shot_valid", false)) {
            DeviceUtils.putBooleanSetting("bank_shot", false);
            DeviceUtils.putBooleanSetting("bank_shot_valid", true);
        }

        if (!DeviceUtils.getBooleanSetting("guideline_style_valid", false)) {
            DeviceUtils.setGuidelineStyle("thin");
            DeviceUtils.putBooleanSetting("guideline_style_valid", true);
        }
    }

    @Override
    public void refresh() {
        if (!DeviceUtils.isPaid()) {
            DeviceUtils.putBooleanSetting("lengthen_trackline", true);
            DeviceUtils.putBooleanSetting("bank_shot", true);
            DeviceUtils.setGuidelineStyle("thick");
            DeviceUtils.putBooleanSetting("pay_status", true);
            MainActivity.refreshPremiumUi(this.activity);
        }

        // These markers are shared with applyPremiumState, but here the first run sets bank shot
        // on and the guideline thick. Whichever method runs first therefore decides the initial
        // values.
        if (!DeviceUtils.getBooleanSetting("bank_shot_valid", false)) {
            DeviceUtils.putBooleanSetting("bank_shot", true);
            DeviceUtils.putBooleanSetting("bank_shot_valid", true);
        }

        if (!DeviceUtils.getBooleanSetting("guideline_style_valid", false)) {
            DeviceUtils.setGuidelineStyle("thick");
            DeviceUtils.putBooleanSetting("guideline_style_valid", true);
        }
    }
}
