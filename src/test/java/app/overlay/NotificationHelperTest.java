/*
 * Checks what buildNotification returns: the channel and its low importance, title and text,
 * colour, small icon and flag bits. The second test pins SDK_INT below Android 8 to check the
 * exact flag set there. reset clears the helper's cached manager and channel-created flag before
 * each test. Without that, the channel creation could be skipped because an earlier test already
 * ran it.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.dalrizo.bankshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Before
    public void reset() {
        NotificationHelper.notificationManager = null;
        NotificationHelper.channelCreated = false;
    }

    @Test
    public void buildsNotificationOnItsChannel() {
        Notification n = NotificationHelper.buildNotification("Title", "Body");
        assertEquals("service_notify", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                NotificationHelper.getNotificationManager().getNotificationChannel("service_notify").getImportance());
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The alpha byte is masked off, so only the RGB bits are compared.
        assertEquals(2368548, n.color & 0xFFFFFF);
        assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }

    @Test
    public void beforeAndroid8KeepsTheBuildersFlagsBesideLights() {
        int sdk = Build.VERSION.SDK_INT;
        // Level 25 lies before notification channels existed. The real value is put back in
        // finally so later tests in the process see the true level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Notification n = NotificationHelper.buildNotification("Title", "Body");
            // The flags must equal exactly these three bits: lights, plus alert-once and
            // auto-cancel from the builder.
            assertEquals(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE
                    | Notification.FLAG_AUTO_CANCEL, n.flags);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
