/*
 * A step with no screen of its own in the permission chain: on creation it opens the system
 * capture-consent prompt at once and waits for the answer. It then either continues to the overlay
 * check or reports denial, finishing itself in both cases.
 */
package com.dalrizo.bankshooter.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.permission.IntentHolder;
import app.permission.OverlayPermissionHelper;

/**
 * Asks for the screen-capture consent. A granted result is kept in IntentHolder and the flow goes
 * on to the overlay check; a refusal is reported to the helper's callback.
 */
public class RequestCaptureActivity extends Activity {
    public static final int REQUEST_CAPTURE = 1001;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity, such as a service or the
     * application context, start it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RequestCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the answer to REQUEST_CAPTURE is acted on.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // The returned Intent is what later creates the MediaProjection, so it is stored
            // before the chain goes on.
            IntentHolder.INSTANCE.intent = data;
            OverlayPermissionHelper.getInstance().checkOverlayPermission();
        } else {
            OverlayPermissionHelper.getInstance().callback.onDenied();
        }
        finish();
    }
}
