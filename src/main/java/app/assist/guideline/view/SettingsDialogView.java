/*
 * Shows a full-screen floating settings panel whose two switches and two radio buttons mirror and
 * change the aim-line options. The constructor seeds each widget from DeviceUtils or the shared
 * remote config object and only then attaches this view as listener. refreshSwitches later
 * re-syncs the widgets with listeners detached. Turning an option on stores it through DeviceUtils
 * and the config object when the premium flag (or rewardGranted, for the aim switch) allows;
 * otherwise the widget is reset, the panel detaches, the config is paused and the premium activity
 * opens.
 */
package app.assist.guideline.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.HorizontalPremiumActivity;

import java.util.HashMap;

import app.display.DeviceUtils;
import app.tracking.EventTracker;
import app.overlay.WindowTypes;

public class SettingsDialogView extends FloatingBaseView implements Switch.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Mirrors the lengthen_trackline setting; checking it needs premium or rewardGranted.
     */
    public Switch aimSwitch;
    /**
     * Mirrors bank-shot visibility; checking it needs premium alone.
     */
    public Switch reflectionSwitch;
    /**
     * The two radios are kept as an exclusive pair in code, by setWidgetGuidelineStyle and the
     * constructor.
     */
    public RadioButton thinRadio;
    public RadioButton boldRadio;
    public TextView tipText;

    public SettingsDialogView(Context context) {
        super(context);

        // Inflates view_settings with this frame as parent, so the returned root is this view and
        // every widget lookup below searches it.
        View layout = FrameLayout.inflate(context, R.layout.view_settings, this);

        // Logs an event and removes the panel; nothing is saved on close because every change is
        // stored as it is made.
        layout.findViewById(R.id.close).setOnClickListener(v -> {
            EventTracker.logEvent("settings_dialog_button_click", new HashMap<>());
            detachFromWindow();
        });

        aimSwitch = layout.findViewById(R.id.aim_switch);
        if(DeviceUtils.isLengthenTrackline()) {
            aimSwitch.setChecked(true);
        }else{
            aimSwitch.setChecked(false);
        }
        // Attached after the initial setChecked, so seeding the state neither logs events nor
        // starts the premium flow.
        aimSwitch.setOnCheckedChangeListener(this);

        reflectionSwitch = layout.findViewById(R.id.refection_switch);

        // The initial reflection state comes from assistLineVisible in the config, while
        // refreshSwitches reads DeviceUtils.isBankShot.
        if(AssistantApplication.instance.getRemoteConfig().assistLineVisible) {
            reflectionSwitch.setChecked(true);
        }else {
            reflectionSwitch.setChecked(false);
        }
        reflectionSwitch.setOnCheckedChangeListener(this);

        thinRadio = layout.findViewById(R.id.setting_thin);
        // Radios use click listeners, so the programmatic setChecked calls here and in
        // setWidgetGuidelineStyle never reach onClick.
        thinRadio.setOnClickListener(this);
        boldRadio = layout.findViewById(R.id.setting_bold);
        boldRadio.setOnClickListener(this);

        // 1 = thick guideline, otherwise thin
        if(AssistantApplication.instance.getRemoteConfig().guidelineStyle == 1) {
            boldRadio.setChecked(true);
            thinRadio.setChecked(false);
        }else
        {
            boldRadio.setChecked(false);
            thinRadio.setChecked(true);
        }

        // Must be assigned before updateTipText, which dereferences it.
        tipText = findViewById(R.id.tip);
        updateTipText();
    }

    /**
     * Re-syncs the widgets with stored settings. Each switch's listener is removed around
     * setChecked, and setChecked runs only when the state differs, so syncing never logs, writes a
     * setting or opens the premium screen.
     */
    public void refreshSwitches(){
        aimSwitch.setOnCheckedChangeListener(null);
        if(DeviceUtils.isLengthenTrackline()) {
            if(!aimSwitch.isChecked()){
                aimSwitch.setChecked(true);
            }
        }else {
            if(aimSwitch.isChecked())
                aimSwitch.setChecked(false);
        }
        aimSwitch.setOnCheckedChangeListener(this);

        reflectionSwitch.setOnCheckedChangeListener(null);
        if(DeviceUtils.isBankShot()) {
            if(!reflectionSwitch.isChecked())
                reflectionSwitch.setChecked(true);
        }else {
            if(reflectionSwitch.isChecked())
                reflectionSwitch.setChecked(false);
        }
        reflectionSwitch.setOnCheckedChangeListener(this);

        // Any stored style other than "thick" (case-insensitive) shows thin.
        setWidgetGuidelineStyle(DeviceUtils.getGuidelineStyle());

        updateTipText();
    }

    @Override
    public void initLayoutParams() {
        // Full-screen overlay; FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds pass on.
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowTypes.overlayType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
    }

    public final void updateTipText(){
        // screenshotEnabled is the flag ScreenCaptureHandler sets when a projection is built and
        // clears when it stops, so the tip switches between the normal text and the permission
        // text with its own color.
        if (AssistantApplication.instance.getRemoteConfig().screenshotEnabled) {
            tipText.setText(R.string.setting_tip);
            tipText.setTextColor(Color.parseColor("#FF808080"));
        }else {
            tipText.setText(R.string.setting_permission_tip);
            tipText.setTextColor(Color.parseColor("#FFC00000"));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  {
        // Runs only for user changes, because every programmatic setChecked on the switches
        // happens before the listener is attached or while it is removed.
        switch (buttonView.getId()) {
            case R.id.aim_switch:
                Log.e("setting","aim open state:" + isChecked);
                EventTracker.logEvent("settings_dialog_lengthen_trackline_button_click", new HashMap<>());
                if(isChecked) {
                    // For example premium=false and rewardGranted=true still stores
                    // lengthen_trackline=true and opens the assist line.
                    if(AssistantApplication.instance.getRemoteConfig().premium || AssistantApplication.instance.getRemoteConfig().rewardGranted) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("switch", "on");
                        EventTracker.logEvent("settings_dialog_lengthen_trackline_status", params);
                        DeviceUtils.putBooleanSetting("lengthen_trackline", true);
                        AssistantApplication.instance.getRemoteConfig().setAssistLineOpen(true);
                    }else{
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("switch", "off");
                        EventTracker.logEvent("settings_dialog_lengthen_trackline_status", params);
                        // The listener is removed first, or setChecked(false) would re-enter this
                        // method, take the off branch, write false and log a click.
                        aimSwitch.setOnCheckedChangeListener(null);
                        aimSwitch.setChecked(false);
                        aimSwitch.setOnCheckedChangeListener(this);
                        // The panel detaches and the config is paused before the premium activity
                        // is launched from the application context.
                        detachFromWindow();
                        AssistantApplication.instance.getRemoteConfig().pause();
                        HorizontalPremiumActivity.launch(AssistantApplication.instance);
                    }
                }else {
                    DeviceUtils.putBooleanSetting("lengthen_trackline", false);
                    EventTracker.logEvent("settings_dialog_button_click", new HashMap<>());
                    AssistantApplication.instance.getRemoteConfig().setAssistLineOpen(false);
                }
                break;
            case R.id.refection_switch:
                EventTracker.logEvent("settings_dialog_bank_shot_button_click", new HashMap<>());
                if(isChecked) {
                    // rewardGranted does not unlock bank shot; only premium does.
                    if(AssistantApplication.instance.getRemoteConfig().premium) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("switch", "on");
                        EventTracker.logEvent("settings_dialog_bank_shot_status", params);
                        DeviceUtils.putBooleanSetting("bank_shot", true);
                        AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(true);
                    }else{
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("switch", "off");
                        EventTracker.logEvent("settings_dialog_bank_shot_status", params);
                        // Same re-entry guard as for the aim switch.
                        reflectionSwitch.setOnCheckedChangeListener(null);
                        reflectionSwitch.setChecked(false);
                        reflectionSwitch.setOnCheckedChangeListener(this);
                        detachFromWindow();
                        AssistantApplication.instance.getRemoteConfig().pause();
                        HorizontalPremiumActivity.launch(AssistantApplication.instance);
                    }
                }else {
                    DeviceUtils.putBooleanSetting("bank_shot", false);
                    AssistantApplication.instance.getRemoteConfig().setAssistLineVisible(false);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when the opposite radio is checked at click time.
        switch (v.getId()) {
            case R.id.setting_thin:
                if(boldRadio.isChecked()) {
                    setWidgetGuidelineStyle("thin");
                    // Thin is stored twice: as the string "thin" in DeviceUtils and as 0 in the
                    // config.
                    DeviceUtils.setGuidelineStyle("thin");
                    AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(0);
                }
                break;
            case R.id.setting_bold:
                if(thinRadio.isChecked()) {
                    // Bold needs premium and is stored as "thick" and 1, the value the constructor
                    // tests for; without premium the widgets are forced back to thin and the
                    // premium screen opens.
                    if(AssistantApplication.instance.getRemoteConfig().premium) {
                        setWidgetGuidelineStyle("thick");
                        DeviceUtils.setGuidelineStyle("thick");
                        AssistantApplication.instance.getRemoteConfig().setGuidelineStyle(1);
                    }else {
                        setWidgetGuidelineStyle("thin");
                        detachFromWindow();
                        AssistantApplication.instance.getRemoteConfig().pause();
                        HorizontalPremiumActivity.launch(AssistantApplication.instance);
                    }

                }
                break;
        }
    }

    /**
     * Sets both radios explicitly so exactly one is checked; the style is matched
     * case-insensitively, so "THICK" also selects bold.
     */
    public void setWidgetGuidelineStyle(String style) {
        if (style.equalsIgnoreCase("thick")) {
            boldRadio.setChecked(true);
            thinRadio.setChecked(false);
        } else {
            boldRadio.setChecked(false);
            thinRadio.setChecked(true);
        }
    }
}
