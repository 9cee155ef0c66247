/*
 * Shows the floating-window permission guide. On creation it logs a show event, starts the looping
 * guide animation and schedules an OverlayTimeoutTask on the main thread after TIMEOUT_MS; a tap
 * on the root finishes it sooner.
 */
package com.dalrizo.bankshooter.permission.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrizo.bankshooter.R;
import com.dalrizo.bankshooter.view.PermissionBottomAnimView;

import java.util.HashMap;

import app.permission.animation.OverlayTimeoutTask;
import app.tracking.EventTracker;

/**
 * The guide shown over the system overlay setting. It closes itself after TIMEOUT_MS, or on a tap.
 */
public class OverlayAnimationActivity extends Activity {
    public static final long TIMEOUT_MS = 5000L;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_animation);
        EventTracker.track("request_floating_window_permission_guide_show", new HashMap<>());
        findViewById(R.id.overlay_guide_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing with a zero transition removes the guide at once, without the default
                // exit animation over the settings screen.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        PermissionBottomAnimView.startAnimationFor((PermissionBottomAnimView) findViewById(R.id.overlay_guide_anim));
        // The task is given this activity; the handler uses the main looper, so the task runs on
        // the UI thread.
        handler.postDelayed(new OverlayTimeoutTask(this), TIMEOUT_MS);
    }
}
