// Stands in for the notification-compat library's builder internals (its served form keeps these
// members private): builds an android.app.Notification on releases without notification channels.
package compat.core.notify;

import android.app.Notification;
import android.content.Context;

public class NotificationBuilder {
    // Longest title or text kept; longer ones are cut.
    static final int MAX_LENGTH = 5 * 1024;

    public final Context context;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int color;
    // Holds the icon, flags and time that build() copies into the result.
    public final Notification notification = new Notification();
    DecoratedViewStyle style;

    public NotificationBuilder(Context context) {
        this.context = context;
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitLength(CharSequence text) {
        if (text == null || text.length() <= MAX_LENGTH) {
            return text;
        }
        return text.subSequence(0, MAX_LENGTH);
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public NotificationBuilder setStyle(DecoratedViewStyle style) {
        this.style = style;
        return this;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(color);
        if (style != null) {
            style.apply(builder);
        }
        Notification result = builder.build();
        result.flags |= notification.flags;
        return result;
    }
}
