/*
 * Receives Firebase Cloud Messaging traffic and routes it three ways: command-topic messages open
 * a universal card, live-activity data messages go to AndroidLiveActivityManager, and everything
 * else becomes a system notification. handleIntent sees the raw intent first and handles command
 * topics and ordinary messages itself, posting the latter only when the app is in the background.
 * Only live-activity messages pass on to super.handleIntent and from there into onMessageReceived,
 * which repeats the same routing on the parsed RemoteMessage. Live-activity messages that carry a
 * notification payload are rejected rather than processed, and new tokens are forwarded to
 * AppsFlyer.
 */
package com.fensaria.mjstar31;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fensaria.mjstar31.liveactivity.AndroidLiveActivityManager;
import com.fensaria.mjstar31.liveactivity.UniversalCardManager;
import com.fensaria.mjstar31.liveactivity.UniversalCardRemote;
import com.fensaria.mjstar31.liveactivity.UniversalCardTopicCommand;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static final String TAG = "FirebaseMessaging";


    /**
     *
     * @param messageBody FCM message body received.
     */
    private void ShowNotification( Map<String, String> messageBody) {
    }

    /**
     * Fetches and decodes an image synchronously on the caller's thread. Any IOException,
     * including a malformed URL, returns null, and a response BitmapFactory cannot decode also
     * yields null.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when any extras key has an FCM notification prefix, meaning the sender attached a
     * notification block, which live-activity messages must not carry.
     */
    private static boolean hasNotificationBlock(Bundle data) {
        for (String key : data.keySet()) {
            if (key != null && (key.startsWith("gcm.n.") || key.startsWith("gcm.notification."))) {
                return true;
            }
        }
        return false;
    }

    //判斷當前app是否在前台
    protected  static boolean isTopActivity(Context context) {
        // True only for a process whose importance is foreground or higher, whose reason code is
        // 0, whose hidden processState field (read by reflection) equals 2, and whose first
        // package is this app. Any exception, such as a missing field or a null process list, is
        // swallowed and reported as background, so a notification is shown.
        String packageName = context.getPackageName();
        try {
            Field f = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                    int state = f.getInt(process);

                    if (state == 2
                            && packageName.equals(process.pkgList[0])) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleIntent(Intent intent) {
        // With no intent or no extras there is nothing to route, and super is not called.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        // The message id comes from two keys and the command from three body keys, each passed in
        // order to firstNonEmpty; openFromServer is tried first, and openFromTopic runs only when
        // it returns false.
        if (UniversalCardTopicCommand.isCommandTopic(extras.getString("from"))) {
            AndroidLiveActivityManager.initialize(getApplicationContext());
            String messageId = UniversalCardTopicCommand.firstNonEmpty(
                    extras.getString("google.message_id"),
                    extras.getString("message_id")
            );
            String command = UniversalCardTopicCommand.firstNonEmpty(
                    extras.getString("gcm.notification.body"),
                    extras.getString("gcm.n.body"),
                    extras.getString("body")
            );
            if (!UniversalCardRemote.openFromServer(getApplicationContext(), command, messageId)) {
                UniversalCardManager.openFromTopic(command, messageId);
            }
            return;
        }
        if ("liveactivity".equals(extras.getString("type")) ||
                "liveactivity_redrain".equals(extras.getString("type"))) {
            // A notification block on a live-activity message is reported as
            // notification_block_forbidden with its message id, and the message is dropped.
            if (hasNotificationBlock(extras)) {
                AndroidLiveActivityManager.initialize(getApplicationContext());
                String messageId = extras.getString("google.message_id");
                if (messageId == null) {
                    messageId = extras.getString("message_id");
                }
                AndroidLiveActivityManager.rejectFcmMessage("notification_block_forbidden", messageId);
                return;
            }
            // Only this path reaches super.handleIntent; the command-topic and ordinary paths
            // return without it.
            super.handleIntent(intent);
            return;
        }

        String message = (String) extras.get("gcm.notification.body");
        String title = (String) extras.get("gcm.notification.title");
        String androidChannelId = (String) extras.get("gcm.notification.android_channel_id");
        String imageUrl = (String) extras.get("gcm.notification.image");
        // Defaulted so that ShowNotification can call isEmpty without a null check.
        if (imageUrl == null) {
            imageUrl = "";
        }

        boolean isvisible = isTopActivity(this);

        // Ordinary messages are shown only while the app is in the background; in the foreground
        // they are dropped here.
        if (!isvisible) {
            ShowNotification(title, message, androidChannelId, imageUrl);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each entry point calls initialize before using AndroidLiveActivityManager, so whichever
        // callback runs first in a new service instance has already supplied the application
        // context.
        AndroidLiveActivityManager.initialize(getApplicationContext());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        AndroidLiveActivityManager.initialize(getApplicationContext());
        // Called when pending messages were deleted on the server, so live-activity state is
        // reconciled locally instead of waiting for updates that will not arrive.
        AndroidLiveActivityManager.reconcileExpiredState();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Mirrors the command-topic branch of handleIntent on the parsed message, passing the
        // notification body before the data body key to firstNonEmpty.
        if (remoteMessage != null && UniversalCardTopicCommand.isCommandTopic(remoteMessage.getFrom())) {
            AndroidLiveActivityManager.initialize(getApplicationContext());
            RemoteMessage.Notification topicNotification = remoteMessage.getNotification();
            String command = UniversalCardTopicCommand.firstNonEmpty(
                    topicNotification == null ? null : topicNotification.getBody(),
                    remoteMessage.getData().get("body")
            );
            if (!UniversalCardRemote.openFromServer(getApplicationContext(), command, remoteMessage.getMessageId())) {
                UniversalCardManager.openFromTopic(command, remoteMessage.getMessageId());
            }
            return;
        }
        if (remoteMessage != null && ("liveactivity".equals(remoteMessage.getData().get("type")) ||
                "liveactivity_redrain".equals(remoteMessage.getData().get("type")))) {
            AndroidLiveActivityManager.initialize(getApplicationContext());
            // Same rule as in handleIntent: a live-activity message with a notification payload is
            // rejected, not handled.
            if (remoteMessage.getNotification() != null) {
                AndroidLiveActivityManager.rejectFcmMessage(
                        "notification_block_forbidden",
                        remoteMessage.getMessageId()
                );
                return;
            }
            // liveactivity_redrain goes to handleRedRainTopic, plain liveactivity to
            // handleFcmData.
            if ("liveactivity_redrain".equals(remoteMessage.getData().get("type"))) {
                AndroidLiveActivityManager.handleRedRainTopic(remoteMessage.getData(), remoteMessage.getMessageId());
            } else {
                AndroidLiveActivityManager.handleFcmData(remoteMessage.getData(), remoteMessage.getMessageId());
            }
            return;
        }

        super.onMessageReceived(remoteMessage);

        // A non-empty data map takes precedence; the notification payload is used only when the
        // data map is empty, and then with no image.
        if(remoteMessage != null && !remoteMessage.getData().isEmpty()) {
            ShowNotification( remoteMessage.getData() );
        } else if(remoteMessage != null && remoteMessage.getNotification() != null) {
            ShowNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getChannelId(),
                    "");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Forwards the refreshed token to AppsFlyer for uninstall tracking.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(),token);
    }

    /**
     *
     * @param title FCM title received.
     * @param message FCM message body received.
     */
    private void ShowNotification(String title, String message, String androidChannelId, String imageUrl) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "ShowNotification1: " + message );

        // Tapping opens mjstar31 with the message in FCM_MESSAGE; CLEAR_TOP removes activities
        // above an existing instance instead of stacking another.
        Intent intent = new Intent(this, mjstar31.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FCM_MESSAGE", message);

        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag. The notification's id is the
        // request code, so each notification keeps its own PendingIntent and message.
        int id = new Random().nextInt();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, androidChannelId )
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setChannelId(androidChannelId)
                        .setShowWhen(true)
                        .setContentTitle(title)
                        .setContentText(message);

        // The expanded layout is used only when imageUrl is non-empty; the same string is tried
        // below both as a color and as an image URL.
        if (!imageUrl.isEmpty()) {

            RemoteViews expandedView = null;

            // Both branches inflate notification_small; only below Android 12 is it also passed to
            // setCustomHeadsUpContentView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                expandedView = new RemoteViews(getPackageName(), R.layout.notification_small);
            } else {
                expandedView = new RemoteViews(getPackageName(), R.layout.notification_small);
                notificationBuilder.setCustomHeadsUpContentView(expandedView);
            }

            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            expandedView.setTextViewText(R.id.title, title);
            expandedView.setTextViewText(R.id.message, message);

            int titlecolor = Color.parseColor("#36A6B4");
            try{
                // Example: imageUrl "#FF0000" parses as a color and sets the bg background, then
                // fails as a URL, so imageBg gets a null bitmap; an http URL fails parseColor,
                // leaving the background unset, and is then downloaded.
                titlecolor = Color.parseColor(imageUrl);
                expandedView.setInt(R.id.bg, "setBackgroundColor", titlecolor);
            }catch (IllegalArgumentException e){

            }
            Bitmap bitmapbg = null;

            try{
                // Blocks on the network download before the notification is posted.
                bitmapbg =  getBitmapFromURL(imageUrl);
                expandedView.setImageViewBitmap(R.id.imageBg, bitmapbg);
            }catch (IllegalArgumentException e){

            }

            notificationBuilder.setContent(expandedView);


            notificationBuilder.setCustomContentView(expandedView);
        }

        // A new random id for each post keeps successive messages as separate entries rather than
        // letting them replace each other.
        notificationManager.notify(id, notificationBuilder.build()/* ID of notification */);
    }
}
