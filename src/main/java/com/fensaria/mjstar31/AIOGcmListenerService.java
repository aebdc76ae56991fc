/*
 * Turns each incoming GCM downstream message into a status-bar notification that opens the
 * mjstar31 activity. onMessageReceived reads the "message" string from the data bundle, logs the
 * sender and text, and passes the text to sendNotification; the topic and non-topic branches are
 * both empty, so both kinds of message are shown the same way. sendNotification builds a
 * PendingIntent, then on API 26 and above creates a channel and posts with ID 1, and on older
 * versions posts a plain notification with ID 0.
 */
package com.fensaria.mjstar31;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class AIOGcmListenerService extends GcmListenerService {

	private static final String TAG = "GCMListenerService";
	
	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// If the bundle has no "message" key, message is null and that null is what gets logged
		// and passed to sendNotification.
		String message = data.getString("message");
		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Message: " + message);

		if (from.startsWith("/topics/")) {
			// message received from some topic.
		} else {
			// normal downstream message.
		}

		sendNotification(message);
	}

	private void sendNotification(String message) {
		Intent intent = new Intent(this, mjstar31.class);
		// With CLEAR_TOP, if mjstar31 is already in the task, the activities above it are closed
		// and it is brought forward instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent;
		// From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added; the
		// two flags are distinct bits, so adding them gives the same value as OR-ing them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification is only shown through a channel; the channel is created on
        // every message, and creating one that already exists with the same ID is accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ONE_ID = "com.fensaria.mjstar31";
			String CHANNEL_ONE_NAME = "com.fensaria.mjstar31.mjstar31";
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
			                                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel .setVibrationPattern(new long[]{100,200});       
			notificationManager.createNotificationChannel(notificationChannel);
			
			Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
			                                        .setAutoCancel(true)
			                                            .setContentText(message)
			                                            .setContentIntent(pendingIntent)
			                                            .setSmallIcon(R.mipmap.ic_launcher)
			                                            .setWhen(System.currentTimeMillis())
			                                            .setBadgeIconType(Notification.BADGE_ICON_SMALL)
			                                            .setChannelId(CHANNEL_ONE_ID)
			                                            .setNumber(1)
			                                            .setColor(255)
			                                            .build();
			// Because the ID is fixed (1 here, 0 in the older path), each new message replaces the
			// previous notification rather than adding another.
			notificationManager.notify(1, notification);
        } else {
        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .build();
        notificationManager.notify(0, notification);
        }
		
	}
}
