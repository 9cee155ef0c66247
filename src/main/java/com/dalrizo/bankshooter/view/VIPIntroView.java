/*
 * Builds the premium page's content in code: a centred column holding a price line and a subscribe
 * button, with a close icon pinned to the top end corner. A subscribe click casts the view's
 * context to PremiumActivity and asks that page's presenter to launch billing for the page's
 * product. This only works when the view sits directly inside that activity. A close click goes to
 * mListener, so setListener has to run before the icon can be tapped. setPrice stores the price
 * and redraws through refresh.
 */
package com.dalrizo.bankshooter.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrizo.bankshooter.R;

import app.premium.ui.PremiumActivity;

/**
 * The premium page's content: the price, a subscribe button that buys the page's product, and a
 * close button. Its context is the PremiumActivity that holds it.
 */
public class VIPIntroView extends FrameLayout {

    public interface IntroViewListener {
        void onClose();
    }

    public IntroViewListener mListener;
    public String price;
    public TextView priceText;
    public Button subscribeButton;
    public ImageView closeButton;

    public VIPIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        priceText = new TextView(context);
        priceText.setTextColor(Color.WHITE);
        priceText.setGravity(Gravity.CENTER);
        column.addView(priceText);
        subscribeButton = new Button(context);
        subscribeButton.setText(R.string.try_premium);
        subscribeButton.setTextColor(getResources().getColor(R.color.p_button_text_color));
        subscribeButton.setBackgroundColor(getResources().getColor(R.color.p_button_bg_color));
        subscribeButton.setOnClickListener(v -> {
            // The cast fails unless the context is the PremiumActivity itself, not a wrapper
            // around it.
            PremiumActivity page = (PremiumActivity) getContext();
            page.presenter.launchBillingFlow(page.product);
        });
        column.addView(subscribeButton);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(getResources().getString(R.string.cancel));
        closeButton.setOnClickListener(v -> mListener.onClose());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The price is still null here, so the view first shows the wait text until setPrice
        // supplies a price.
        refresh();
    }

    public void setListener(IntroViewListener listener) {
        mListener = listener;
    }

    public void setPrice(String price) {
        this.price = price;
        // The text is redrawn at once, so a price that arrives after layout replaces the wait text
        // without further calls.
        refresh();
    }

    /** Shows the price tip, or a wait text until the price is known. */
    public void refresh() {
        // The stored price string is the single format argument of premium_tip. A null price
        // selects the wait string instead of formatting.
        priceText.setText(price == null ? getResources().getString(R.string.wait)
                : String.format(getResources().getString(R.string.premium_tip), price));
    }
}
