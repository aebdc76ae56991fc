/*
 * Stand-in for androidx.core.app.NotificationCompat (androidx.core:core): the constants the code
 * uses, with the values of android.app.Notification's, and two nested classes under the short
 * names the code calls them by:
 *   n_2 = NotificationCompat.Builder, wrapping android.app.Notification.Builder;
 *   q_2 = NotificationCompat.DecoratedCustomViewStyle.
 * Only the members the code calls.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

@SuppressWarnings("deprecation")
public class NotificationCompat {

    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;   // 0

    public static final String CATEGORY_STATUS = Notification.CATEGORY_STATUS;  // "status"

    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;   // 1
    public static final int VISIBILITY_PRIVATE = Notification.VISIBILITY_PRIVATE; // 0

    protected NotificationCompat() {
    }

    /**
     * NotificationCompat.Builder. Each setter hands its value to the framework builder it wraps
     * and returns this builder; h() builds the framework Notification.
     */
    public static class n_2 {

        private final Notification.Builder builder;

        public n_2(Context context, String channelId) {
            this.builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon. */
        public n_2 t0(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setOngoing. */
        public n_2 i0(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setOnlyAlertOnce. */
        public n_2 j0(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setAutoCancel. */
        public n_2 C(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setDefaults. */
        public n_2 S(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** setSound. */
        public n_2 x0(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setVibrate. */
        public n_2 F0(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** setPriority. */
        public n_2 k0(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setCategory. */
        public n_2 F(String category) {
            builder.setCategory(category);
            return this;
        }

        /** setChannelId. */
        public n_2 G(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** setVisibility. */
        public n_2 G0(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** setWhen. */
        public n_2 H0(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Called under its own name, as are the two below (AIOGcmListenerService). */
        public n_2 setBadgeIconType(int icon) {
            builder.setBadgeIconType(icon);
            return this;
        }

        public n_2 setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        public n_2 setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setShowWhen. */
        public n_2 r0(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** setContentIntent. */
        public n_2 M(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent. */
        public n_2 T(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** setTimeoutAfter. */
        public n_2 D0(long durationMs) {
            builder.setTimeoutAfter(durationMs);
            return this;
        }

        /** setContentTitle. */
        public n_2 O(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public n_2 N(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setContent (the old name of the custom content view). */
        public n_2 K(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** setCustomContentView. */
        public n_2 Q(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        /** setCustomBigContentView. */
        public n_2 P(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        /** setCustomHeadsUpContentView. */
        public n_2 R(RemoteViews views) {
            builder.setCustomHeadsUpContentView(views);
            return this;
        }

        /** setStyle (the code only passes the decorated custom view style). */
        public n_2 z0(q_2 style) {
            builder.setStyle(style == null ? null : style.toFramework());
            return this;
        }

        /** setPublicVersion. */
        public n_2 m0(Notification publicVersion) {
            builder.setPublicVersion(publicVersion);
            return this;
        }

        /** build. */
        public Notification h() {
            return builder.build();
        }
    }

    /**
     * NotificationCompat.DecoratedCustomViewStyle: on API 24 and up it is the framework's
     * Notification.DecoratedCustomViewStyle, which draws the system decoration around the
     * builder's custom views.
     */
    public static class q_2 {

        public q_2() {
        }

        Notification.Style toFramework() {
            return new Notification.DecoratedCustomViewStyle();
        }
    }
}
