/*
 * Builder collects Params: an optional header, a title, a message and ButtonParams in the order
 * they were added. Its show() constructs and shows an AppDialog over that same Params object.
 * onCreate turns the Params into a white vertical card inside a DialogHost and wires each button
 * through ButtonClickListener with its role's which value. dismiss() is overridden to animate
 * first, while dismissNow() and dismissDialog go straight to Dialog.dismiss().
 */
package app.ui.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialog.view.DialogHost;

/**
 * A card dialog: an optional header view, a title, a message and a column of colored buttons.
 * Buttons don't close it by themselves; dismiss() fades the card out and then closes the window.
 */
public class AppDialog extends Dialog {

    public enum Style { ALERT }

    public enum ButtonRole {
        /**
         * which carries the DialogInterface constant, here BUTTON_POSITIVE, that is handed to
         * ButtonClickListener together with the listener.
         */
        POSITIVE(DialogInterface.BUTTON_POSITIVE);

        public final int which;

        ButtonRole(int which) {
            this.which = which;
        }
    }

    public enum Alignment { JUSTIFIED }

    public static class ButtonParams {
        public CharSequence text;
        public int textColor;
        public int backgroundColor;
        public ButtonRole role;
        public Alignment alignment;
        public DialogInterface.OnClickListener listener;
    }

    public static class Params {
        public Style style = Style.ALERT;
        public boolean cancelable = true;
        public View headerView;
        /**
         * -1 means no layout resource; a headerView that is set takes precedence over this id.
         */
        public int headerViewId = -1;
        public CharSequence title;
        public CharSequence message;
        public ArrayList<ButtonParams> buttons = new ArrayList<>();
    }

    public static class Builder {
        public final Context context;
        public final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addButton(CharSequence text, int textColor, int backgroundColor, ButtonRole role,
                                 Alignment alignment, DialogInterface.OnClickListener listener) {
            ButtonParams button = new ButtonParams();
            button.text = text;
            button.textColor = textColor;
            button.backgroundColor = backgroundColor;
            button.role = role;
            button.alignment = alignment;
            button.listener = listener;
            params.buttons.add(button);
            return this;
        }

        public AppDialog show() {
            // The dialog keeps a reference to the builder's own Params, not a copy, and onCreate
            // reads it on the first show, which happens straight away here.
            AppDialog dialog = new AppDialog(context, params);
            dialog.show();
            return dialog;
        }
    }

    public final Params params;
    public DialogHost host;
    public LinearLayout card;

    public AppDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 32 at density 2; half of it, 16, pads the message and separates
        // the buttons.
        int pad = (int) (16 * dp);
        host = new DialogHost(context);
        host.stateListener = new DialogStateListener(this);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(pad, pad, pad, pad);
        View header = params.headerView;
        if (header == null && params.headerViewId != -1) {
            // Inflated with card as the parent but not attached, so the XML layout params resolve
            // as LinearLayout params; the view is added just below.
            header = LayoutInflater.from(context).inflate(params.headerViewId, card, false);
        }
        if (header != null) {
            card.addView(header);
        }
        if (params.title != null) {
            TextView title = new TextView(context);
            title.setText(params.title);
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);
            card.addView(title);
        }
        if (params.message != null) {
            TextView message = new TextView(context);
            message.setText(params.message);
            message.setTextColor(Color.DKGRAY);
            message.setPadding(0, pad / 2, 0, pad / 2);
            card.addView(message);
        }
        for (ButtonParams buttonParams : params.buttons) {
            Button button = new Button(context);
            button.setText(buttonParams.text);
            button.setTextColor(buttonParams.textColor);
            button.setBackgroundColor(buttonParams.backgroundColor);
            // Both the listener and the role's which value are passed, so ButtonClickListener
            // knows which button fired.
            button.setOnClickListener(new ButtonClickListener(this, buttonParams.listener, buttonParams.role.which));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad / 2;
            card.addView(button, lp);
        }
        // The card fills the width and is centred inside the host.
        host.addView(card, new DialogHost.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(host);
        // A transparent window background leaves only the white card visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(params.cancelable);
    }

    @Override
    public void dismiss() {
        // Fades alpha from 1 to 0 over 150 ms. Dialog.cancel, triggered by a back press or an
        // outside touch, also calls dismiss, so it fades too.
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(150);
        fade.setAnimationListener(new DismissAnimationListener(this));
        card.startAnimation(fade);
    }

    public static void dismissDialog(AppDialog dialog) {
        dialog.dismissNow();
    }

    /**
     * Goes straight to Dialog.dismiss with no fade.
     */
    public void dismissNow() {
        super.dismiss();
    }
}
