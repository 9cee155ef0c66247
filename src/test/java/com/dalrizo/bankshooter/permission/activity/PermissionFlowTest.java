/*
 * Drives the overlay permission request from MainActivity through the consent and overlay-setting
 * activities. Each next activity is built from the intent the previous one started, and results
 * are fed back by hand. setUp clears the held consent intent and the helper singleton, turns the
 * overlay permission off and marks remote config loaded before MainActivity is built. Each test
 * therefore starts with no consent and no permission. The tests cover three cases: consent then a
 * granted overlay, refused consent, and an overlay still off with consent already held.
 */
package com.dalrizo.bankshooter.permission.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.permission.IntentHolder;
import app.permission.OverlayPermissionHelper;
import app.premium.ui.PermissionDialogCallback;
import app.premium.ui.PermissionNoopCallback;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    MainActivity main;

    @Before
    public void setUp() {
        // These statics outlive a single test, so they are cleared here; otherwise a consent or
        // helper left by an earlier test would change which activity comes first.
        IntentHolder.INSTANCE.intent = null;
        OverlayPermissionHelper.instance = null;
        ShadowSettings.setCanDrawOverlays(false);
        AssistantApplication.instance.getRemoteConfig().remoteConfigLoaded = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Takes started intents off the list until one for type, or null when none is left. */
    static Intent started(Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so intents of other types that
        // are skipped here are gone for later calls too. A null result means no matching intent
        // was left in the queue.
        Intent intent;
        while ((intent = shadowOf(AssistantApplication.instance).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit ones, are passed over.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static <T extends Activity> T next(Class<T> type) {
        // Builds the activity from the intent that started it and runs it through setup, as the
        // system would have launched it.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Answers the activity's own request (plain startActivity calls carry a negative code). */
    static void answer(Activity activity, int resultCode, Intent data) {
        // The first entry with a code of zero or more is the startActivityForResult request that
        // gets the answer.
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request.requestCode < 0);
        // receiveResult hands resultCode and data to that request's onActivityResult. Idling the
        // main looper then runs whatever the activity posted in reply before the test checks
        // finishing and started activities.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void consentThenOverlayGrantedOpensContinueDialog() {
        OverlayPermissionHelper.getInstance().requestOverlayPermission(new PermissionNoopCallback(main));
        Activity capture = next(RequestCaptureActivity.class);
        Intent consent = new Intent("consent");
        answer(capture, Activity.RESULT_OK, consent);
        // Intent does not override equals, so this asserts that the very same consent object was
        // stored.
        assertEquals(consent, IntentHolder.INSTANCE.intent);
        assertTrue(capture.isFinishing());

        Activity overlay = next(RequestOverlayActivity.class);
        // The permission is turned on before the answer, so whatever runs after the result sees it
        // granted.
        ShadowSettings.setCanDrawOverlays(true);
        // The setting screen answers RESULT_CANCELED even when the switch was turned on.
        answer(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(overlay.isFinishing());
        // started drains the app's queue, so this passes even if other activities were started
        // first.
        assertNotNull(started(OverlayAnimationActivity.class));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is recognised by its title text anywhere in its view tree (see hasText).
        assertTrue(hasText(dialog.getWindow().getDecorView(), main.getString(R.string.enable_feature_title)));
    }

    @Test
    public void consentRefusedReachesOnDenied() {
        // With PermissionDialogCallback, denial is expected to show a toast whose toast_tv view
        // holds permission_failed_tip.
        OverlayPermissionHelper.getInstance().requestOverlayPermission(new PermissionDialogCallback(main));
        Activity capture = next(RequestCaptureActivity.class);
        answer(capture, Activity.RESULT_CANCELED, null);
        assertNull(IntentHolder.INSTANCE.intent);
        assertTrue(capture.isFinishing());
        // Refused consent must end the flow, so no overlay request may follow.
        assertNull(started(RequestOverlayActivity.class));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals(main.getString(R.string.permission_failed_tip), toast.getText().toString());
    }

    @Test
    public void overlayStillOffReachesOnDeniedInsteadOfAskingAgain() {
        // Consent is already held, so the first requested activity fetched is the overlay one and
        // RequestCaptureActivity is not needed.
        IntentHolder.INSTANCE.intent = new Intent("consent");
        OverlayPermissionHelper.getInstance().requestOverlayPermission(new PermissionDialogCallback(main));
        Activity overlay = next(RequestOverlayActivity.class);
        // canDrawOverlays is still false from setUp, so this answer leaves the switch off.
        answer(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(overlay.isFinishing());
        // A switch still off ends in the denial toast rather than in a second overlay request.
        assertNull(started(RequestOverlayActivity.class));
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * Searches depth-first and is true as soon as any TextView's text equals the given text
     * exactly; a partial match or a different case returns false.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
