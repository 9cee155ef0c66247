/*
 * Close-button handler for the premium intro view. It logs a click event, resumes the remote
 * config, disconnects billing and closes the page. These are the same steps, in the same order, as
 * PremiumActivity.onBackPressed, plus the event log.
 */
package app.premium.ui;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.view.VIPIntroView;

import java.util.HashMap;

import app.tracking.EventTracker;

public class PremiumCloseListener implements VIPIntroView.IntroViewListener {
    public final PremiumActivity premiumActivity;

    public PremiumCloseListener(PremiumActivity premiumActivity) {
        this.premiumActivity = premiumActivity;
    }

    @Override
    public void onClose() {
        EventTracker.logEvent("premium_page_close_button_click", new HashMap<>());
        AssistantApplication.instance.getRemoteConfig().resume();
        premiumActivity.presenter.disconnect();
        premiumActivity.closePage();
    }
}
