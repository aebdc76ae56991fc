/*
 * Turns a broadcast carrying title, content, key, mode and image extras into a local notification,
 * but only when the app is not in the foreground. The key is parsed as an integer and serves as
 * both the PendingIntent request code and the notification id, so a repeated key replaces its
 * earlier notification. Mode 0 posts a plain notification at once; a positive mode builds an
 * expanded layout and posts it from the image download callback, or at once without an image.
 */
package com.fensaria.mjstar31;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fensaria.utility.LogMgr;

import java.lang.reflect.Field;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogMgr.LogDebug("NotificationReceiver", "onReceive");
        String content = intent.getStringExtra("content");
        String key = intent.getStringExtra("key");
        String title = intent.getStringExtra("title");
        // mode defaults to 0, the plain notification path, when the extra is absent.
        int   titlemode = intent.getIntExtra("mode", 0);
        String imagePath = intent.getStringExtra("image");
        boolean isvisible = isTopActivity(context);
        // In the foreground the broadcast is simply dropped; nothing is queued for later.
        if (isvisible) {
            return;
        } // else create notification

        shownotification(context, title,content,key, titlemode, imagePath);
    }

    //判斷當前app是否在前台
    protected  static boolean isTopActivity(Context context) {
        // Same test as in MyFirebaseMessagingService: foreground importance, reason code 0,
        // reflected processState equal to 2 and this package first in pkgList; any exception
        // counts as background.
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
    public void shownotification(Context context, String Title, String message, String key, int mode, String image) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        String CHANNEL_ID = "com.fensaria.mjstar31";

        int importance = 0;
        // Channels exist only from Android O on; creating the same channel id on every call does
        // not duplicate it, because an existing channel is only updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "com.fensaria.mjstar31.mjstar31", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 0, vibrate 1000,
            // pause 0, vibrate 1000, giving about two seconds of vibration.
            mChannel.setVibrationPattern(new long[]{
                    0, 1000, 0, 1000
            });
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(context, mjstar31.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DESC", message);
        intent.putExtra("KEY", key);
        intent.putExtra("FCM_MESSAGE", message);
        PendingIntent pIntent = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric key, so the
            // sender must supply digits; for example "42" gives request code and notification id
            // 42.
            pIntent = PendingIntent.getActivity(context, Integer.valueOf(key), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, Integer.valueOf(key), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(CHANNEL_ID)
                .setContentTitle(Title)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setContentText(message)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        Notification n = builder.build();
        // Replaces all flags of n with FLAG_AUTO_CANCEL; n is posted only when mode is not
        // positive.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        if (mode > 0 ) {
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_small);

            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            expandedView.setTextViewText(R.id.title, Title);
            expandedView.setTextViewText(R.id.message, message);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            builder.setContent(expandedView);

            builder.setCustomContentView(expandedView);

            // With a positive mode and an image the notification is posted only inside this
            // callback, after the bitmap is set on imageBg, using key as the id; without an image
            // it is posted at once.
            if (image != null && !image.isEmpty()) {
                // 創建下載圖片的任務
                DownloadImageTask downloadImageTask = new DownloadImageTask(new DownloadImageTask.OnImageDownloadedListener() {
                    @Override
                    public void onImageDownloaded(Bitmap bitmap) {
                        expandedView.setImageViewBitmap(R.id.imageBg, bitmap);
                        NotificationManagerCompat.from(context).notify(Integer.valueOf(key), builder.build());
                    }
                });
                downloadImageTask.execute(image);

            } else {
                NotificationManagerCompat.from(context).notify(Integer.valueOf(key), builder.build());
            }

        }else {
            notificationManager.notify(Integer.valueOf(key), n);
        }
    }
}
