// Stand-in for the store billing client's purchase screen (no store on this host): there is no
// account to pay with, so it reports every purchase canceled (unpaid) through the client's result
// receiver and closes.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.vendor.billing.client.BillingResponseCode;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BillingResponseCode.USER_CANCELED.responseCode);
        result.putString("DEBUG_MESSAGE", BillingResponseCode.USER_CANCELED.debugMessage);
        if (receiver != null) {
            receiver.send(BillingResponseCode.USER_CANCELED.responseCode, result);
        }
        finish();
    }
}
