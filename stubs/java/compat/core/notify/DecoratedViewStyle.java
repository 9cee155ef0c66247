// Stands in for the notification-compat library's decorated custom-view style: on releases that
// have the platform style it is applied; before that the notification keeps the plain layout.
package compat.core.notify;

import android.app.Notification;
import android.os.Build;

public class DecoratedViewStyle {
    void apply(Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }
    }
}
