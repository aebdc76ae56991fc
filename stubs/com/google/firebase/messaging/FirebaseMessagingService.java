// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry
// here): a Service whose handleIntent hands a received message (the intent's extras) to
// onMessageReceived, a deleted-messages notice to onDeletedMessages, and a new token to
// onNewToken. Starting the service runs handleIntent on the intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if ("deleted_messages".equals(extras.getString("message_type"))) {
            onDeletedMessages();
            return;
        }
        onMessageReceived(new RemoteMessage(extras));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
