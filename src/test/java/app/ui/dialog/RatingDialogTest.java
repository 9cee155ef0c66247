/*
 * Tests the rating dialog that MainActivity's rate_us view opens. setUp clears the store and sets
 * fire_premium_intro. It then launches the activity, drains the looper and discards the activities
 * the launch started, so the next started intent read later is the dialog's. rateAndCommit picks a
 * rating, checks that the bar locks, commits, and returns what the commit started. The tests
 * expect four and five stars to open the store page and three to open a feedback mail, each with
 * its own button and description text.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.display.DeviceUtils;
import app.overlay.StoreReset;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    MainActivity main;
    RatingDialog dialog;

    @Before
    public void setUp() throws Exception {
        StoreReset.clear();
        DeviceUtils.putBooleanSetting("fire_premium_intro", true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rate_us).performClick();
        dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The commit button stays hidden until a star is chosen.
        assertEquals(View.GONE, dialog.commitButton.getVisibility());
    }

    /** Taps the n-th star and then the commit button; returns what it started. */
    Intent rateAndCommit(int stars) {
        // Child 0 is one star, so child stars - 1 gives that rating. Choosing a star stores
        // recommend_rating as true.
        dialog.ratingBar.getChildAt(stars - 1).performClick();
        assertEquals(View.VISIBLE, dialog.commitButton.getVisibility());
        assertTrue(DeviceUtils.getBooleanSetting("recommend_rating", false));
        // the bar is locked after the first rating
        dialog.ratingBar.getChildAt(stars == 5 ? 0 : 4).performClick();
        assertEquals(stars, dialog.ratingBar.getRateBarNum());
        dialog.commitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The intent is read from the application's shadow, which is where the dialog's start
        // lands.
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    @Test
    public void highRatingLeadsToStore() {
        Intent store = rateAndCommit(4);
        assertEquals(main.getString(R.string.rate_on_google_play), dialog.commitButton.getText().toString());
        assertEquals(main.getString(R.string.good_voting_description), dialog.descriptionView.getText().toString());
        // The store app is targeted by package with the market link for this app's package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void withoutStoreAppTheBrowserOpensThisAppsPage() {
        String page = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        // With activity checking on, the market intent has no handler and throws. The dialog then
        // falls back to the web page, which the added browser entry resolves.
        shadowOf(main.getApplication()).checkActivities(true); // an intent nothing takes throws
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        assertEquals(page, rateAndCommit(5).getDataString());
    }

    @Test
    public void threeStarsLeadToFeedbackMail() {
        Intent mail = rateAndCommit(3);
        assertEquals(main.getString(R.string.feedback), dialog.commitButton.getText().toString());
        assertEquals(main.getString(R.string.bad_voting_description), dialog.descriptionView.getText().toString());
        // Mail goes out as ACTION_SENDTO with a mailto address and the mail_subject subject.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
