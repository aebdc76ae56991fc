/*
 * Stand-in for androidx.core.app.NotificationCompat (androidx.core:core): the constants the code
 * uses, with the values of android.app.Notification's, the Builder, wrapping
 * android.app.Notification.Builder, and DecoratedCustomViewStyle. Only the members the code calls.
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
     * Each setter hands its value to the framework builder it wraps and returns this builder;
     * build() builds the framework Notification.
     */
    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            this.builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setBadgeIconType(int icon) {
            builder.setBadgeIconType(icon);
            return this;
        }

        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Builder setTimeoutAfter(long durationMs) {
            builder.setTimeoutAfter(durationMs);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** The old name of setCustomContentView. */
        public Builder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public Builder setCustomHeadsUpContentView(RemoteViews views) {
            builder.setCustomHeadsUpContentView(views);
            return this;
        }

        /** The code only passes the decorated custom view style. */
        public Builder setStyle(DecoratedCustomViewStyle style) {
            builder.setStyle(style == null ? null : style.toFramework());
            return this;
        }

        public Builder setPublicVersion(Notification publicVersion) {
            builder.setPublicVersion(publicVersion);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    /**
     * On API 24 and up it is the framework's Notification.DecoratedCustomViewStyle, which draws
     * the system decoration around the builder's custom views.
     */
    public static class DecoratedCustomViewStyle {

        public DecoratedCustomViewStyle() {
        }

        Notification.Style toFramework() {
            return new Notification.DecoratedCustomViewStyle();
        }
    }
}
