package app.overlay;

import compat.core.notify.DecoratedViewStyle;
import compat.core.notify.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

/**
 * Builds the "service_notify" notification.
 */
public class NotificationHelper {

    /**
     * Looked up lazily from the application context and reused afterwards.
     */
    public static NotificationManager notificationManager;
    /**
     * Tracks whether the "service_notify" channel was created in this process.
     */
    public static boolean channelCreated = false;

    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AssistantApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static Notification buildNotification(String title, String text) {
        if (Build.VERSION.SDK_INT >= 26) {
            // create channel if not done
            if (!channelCreated) {
                // Set before the channel call, so creation is attempted at most once per process
                // even if that call throws.
                channelCreated = true;
                if (Build.VERSION.SDK_INT >= 26) {
                    // The channel id must match the id passed to the builder below, or the
                    // notification is posted to a channel that does not exist.
                    NotificationChannel notificationChannel = new NotificationChannel("service_notify", "service_notify_name", NotificationManager.IMPORTANCE_LOW);
                    getNotificationManager().createNotificationChannel(notificationChannel);
                }
            }
            // On API 26+ the title and text are passed as given; only the older path trims them
            // with limitLength.
            Notification.Builder builder = new Notification.Builder(AssistantApplication.instance, "service_notify");
            Notification.Builder mBuilder = builder
                    .setContentTitle(title)
                    .setOnlyAlertOnce(true)
                    .setColor(2368548)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.logo)
                    .setStyle(new Notification.DecoratedCustomViewStyle())
                    .setAutoCancel(true);
            return mBuilder.build();
        } else {
            // Before API 26 there are no channels, so the low importance is expressed through
            // priority further down.
            NotificationBuilder mBuilder = new NotificationBuilder(AssistantApplication.instance);
            mBuilder.contentTitle = NotificationBuilder.limitLength(title);
            mBuilder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
            mBuilder.color =  2368548;
            mBuilder.contentText = NotificationBuilder.limitLength(text);
            mBuilder.notification.icon = R.drawable.logo;
            mBuilder.setStyle(new DecoratedViewStyle());
            // This path mirrors setOnlyAlertOnce and setAutoCancel from the API 26+ branch.
            mBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.priority = Notification.PRIORITY_LOW;
            return notification;
        }
    }
}
