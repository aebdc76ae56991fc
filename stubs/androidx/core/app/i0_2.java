/*
 * Stand-in for androidx.core.app.NotificationManagerCompat (androidx.core:core), under the short
 * name the code calls it by. It wraps android.app.NotificationManager. Only the members called:
 *   q(Context)           = from
 *   G(tag, id, n)        = notify(tag, id, notification)
 *   F(id, n)             = notify(id, notification)
 *   d(tag, id)           = cancel(tag, id)
 *   a()                  = areNotificationsEnabled
 */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class i0_2 {

    private final Context context;
    private final NotificationManager manager;

    private i0_2(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** NotificationManagerCompat.from. */
    public static i0_2 q(Context context) {
        return new i0_2(context);
    }

    /** notify(tag, id, notification). */
    public void G(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }

    /** notify(id, notification). */
    public void F(int id, Notification notification) {
        manager.notify(id, notification);
    }

    /** cancel(tag, id). */
    public void d(String tag, int id) {
        manager.cancel(tag, id);
    }

    /** areNotificationsEnabled. */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
