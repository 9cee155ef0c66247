/*
 * Shows a star rating dialog and logs each step through EventTracker. The first star choice saves
 * a "recommend_rating" flag, locks the bar, and shows one action button: 4 or 5 stars lead to the
 * Play Store listing, and 3 or fewer lead to an email draft for feedback. Closing or using the
 * action dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.view.RatingBar;

import java.util.HashMap;

import app.display.DeviceUtils;
import app.tracking.EventTracker;

public class RatingDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingChangeListener {

    public RatingBar ratingBar;
    public ImageView closeButton;

    public Button commitButton;

    public TextView descriptionView;
    public RatingDialog(Context context) {
        // A theme id of 0 selects the default dialog theme.
        super(context, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ratting);
        // A transparent window background lets the layout's own shape show without the default
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // This is set to true again at the end of onCreate, so tapping outside does cancel the
        // dialog.
        this.setCanceledOnTouchOutside(false);

        commitButton = findViewById(R.id.commit_button);
        commitButton.setOnClickListener(this);
        // The button and the tip stay hidden until a star is chosen, because their text depends on
        // the rating.
        commitButton.setVisibility(View.GONE);

        descriptionView = findViewById(R.id.vote_tip);
        descriptionView.setVisibility(View.GONE);

        ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setAnimate(false);
        ratingBar.setOnRatingChangeListener(this);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        EventTracker.track("rating_dialog_show",new HashMap<>());

        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onRatingChanged(float rating){
        DeviceUtils.putBooleanSetting("recommend_rating", true);

        EventTracker.track("rating_dialog_star_click",new HashMap<>());
        // Makes the bar stop taking clicks so the first rating stands.
        ratingBar.setClickable(false);

        // Above 3.0 means 4 or 5 stars; 3 or fewer goes to the feedback branch. onClick uses the
        // same cut-off.
        if(rating > 3.0f) {
            EventTracker.track("rating_dialog_gp_button_show",new HashMap<>());
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setText(getContext().getString(R.string.rate_on_google_play));
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(getContext().getString(R.string.good_voting_description));

        } else {
            EventTracker.track("rating_dialog_feedback_button_show",new HashMap<>());
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setText(getContext().getString(R.string.feedback));
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(getContext().getString(R.string.bad_voting_description));

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.commit_button) {
            if (ratingBar.getRateBarNum() > 3) {
                EventTracker.track("rating_dialog_gp_button_click",new HashMap<>());

                Context context = getContext();
                String packageName = getContext().getPackageName();
                try {
                    // Tries the Play Store app's market URI first. If no app handles it,
                    // startActivity throws and the web listing is opened instead.
                    String url = "market://details?id=" + packageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse(url));
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        String market = "https://play.google.com/store/apps/details?id=" + packageName;
                        Uri uri = Uri.parse(market);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                this.dismiss();
            } else {
                EventTracker.track("rating_dialog_feedback_button_click",new HashMap<>());
                // ACTION_SENDTO with a mailto URI is handled only by email apps, and the subject
                // comes from a string resource.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:feedback@studio.example"));
                data.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.mail_subject));
                try {
                    getContext().startActivity(data);
                } catch (Exception e) {
                    String msg = getContext().getString(R.string.mail_fail);
                    try {
                        DeviceUtils.showToast(msg, Toast.LENGTH_LONG);
                    } catch (WindowManager.BadTokenException e2) {
                    }
                    e.printStackTrace();
                }
                // The dialog closes whether or not an app opened.
                this.dismiss();
            }
        }
    }

}
