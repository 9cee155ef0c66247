/*
 * Second step of the permission chain. On creation it asks the device-specific or the standard
 * overlay setting to open for a result; if that succeeds, it starts OverlayAnimationActivity on
 * top as a guide.
 */
package com.dalrizo.bankshooter.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.display.DeviceUtils;
import app.permission.OverlayPermissionHelper;
import app.permission.PermissionUtils;

/**
 * Opens the system overlay setting with the guide over it, and on return reports the permission
 * as granted (through checkOverlayPermission) or denied.
 */
public class RequestOverlayActivity extends Activity {
    public static final int REQUEST_OVERLAY = 1002;

    public static void start(Context context) {
        Intent intent = new Intent(context, RequestOverlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean opened;
        // MIUI devices get their own permission editor, while elsewhere DeviceUtils opens the
        // standard setting; both return whether a screen was actually opened.
        if (PermissionUtils.isMiui()) {
            opened = PermissionUtils.requestMiuiPermissionEditor(this, REQUEST_OVERLAY);
        } else {
            opened = DeviceUtils.requestOverlayPermission(this, REQUEST_OVERLAY);
        }
        if (!opened) {
            // The setting could not be opened, so nothing will come back here.
            OverlayPermissionHelper.getInstance().callback.onDenied();
            finish();
            return;
        }
        // Started after the setting so the guide lands above it; the guide closes itself on a tap
        // or after its timeout.
        startActivity(new Intent(this, OverlayAnimationActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OVERLAY) {
            return;
        }
        // The setting screen gives no useful result code: the permission itself is checked.
        if (DeviceUtils.hasOverlayPermission(this)) {
            // A grant goes back through checkOverlayPermission rather than straight to a success
            // callback, so the helper decides the next step.
            OverlayPermissionHelper.getInstance().checkOverlayPermission();
        } else {
            OverlayPermissionHelper.getInstance().callback.onDenied();
        }
        finish();
    }
}
