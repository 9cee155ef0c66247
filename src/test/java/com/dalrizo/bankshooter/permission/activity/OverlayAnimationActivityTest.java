/*
 * Checks the two ways the overlay guide activity closes: by itself once TIMEOUT_MS of main-looper
 * time has passed, and by a click on its root view. With frames paused in setUp, time moves only
 * when a test idles the looper.
 */
package com.dalrizo.bankshooter.permission.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrizo.bankshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OverlayAnimationActivityTest {

    @Before
    public void setUp() {
        // The guide's animation never ends by itself: frames must come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void guideFinishesItselfOnTimeout() {
        OverlayAnimationActivity guide = Robolectric.buildActivity(OverlayAnimationActivity.class).setup().get();
        // The check brackets TIMEOUT_MS from both sides: 100 ms short of it the guide is still
        // open, and 200 ms later, 100 ms past it, the guide is finishing.
        ShadowLooper.idleMainLooper(OverlayAnimationActivity.TIMEOUT_MS - 100, TimeUnit.MILLISECONDS);
        assertFalse(guide.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tapClosesGuide() {
        OverlayAnimationActivity guide = Robolectric.buildActivity(OverlayAnimationActivity.class).setup().get();
        guide.findViewById(R.id.overlay_guide_root).performClick();
        assertTrue(guide.isFinishing());
    }
}
