package com.fensaria.mjstar31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.mjstar31.liveactivity.AndroidLiveActivityManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** FCM, the local notification broadcast and legacy GCM. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {

    private Application app;
    private ShadowNotificationManager notifications;
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A 30x20 PNG served at /img.png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String imageUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
    }

    /** Inflates a notification's custom content view and returns it. */
    private FrameLayout applied(Notification n) {
        FrameLayout parent = new FrameLayout(app);
        parent.addView(n.contentView.apply(app, parent));
        return parent;
    }

    private static int imageWidth(FrameLayout root) {
        ImageView image = root.findViewById(R.id.imageBg);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /** Delivers an FCM message the way the SDK does: the service is started with its intent. */
    private static void fcm(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    // A background FCM notification message naming an image posts the notification_small
    // layout with the downloaded image.
    @Test
    public void fcmBackgroundMessagePostsNotificationWithImage() {
        fcm(new Intent()
                .putExtra("gcm.notification.title", "Sale")
                .putExtra("gcm.notification.body", "Half price today")
                .putExtra("gcm.notification.android_channel_id", "promo")
                .putExtra("gcm.notification.image", imageUrl()));

        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("promo", n.getChannelId());
        assertEquals(R.layout.notification_small, n.contentView.getLayoutId());
        FrameLayout root = applied(n);
        assertEquals("Half price today", ((TextView) root.findViewById(R.id.message)).getText().toString());
        assertEquals(30, imageWidth(root));
        assertEquals(Collections.singletonList("/img.png"), requests);
    }

    // While the app is the foreground process an ordinary message is dropped; in the
    // background a message without an image posts a plain notification.
    @Test
    public void fcmMessageIsDroppedInForegroundAndPlainWithoutImage() throws Exception {
        ShadowActivityManager processes =
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[] {app.getPackageName()});
        top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(top, 2);
        processes.setProcesses(Collections.singletonList(top));
        Intent message = new Intent()
                .putExtra("gcm.notification.title", "Hi")
                .putExtra("gcm.notification.body", "there");
        fcm(message);
        assertEquals(0, notifications.size());

        processes.setProcesses(Collections.emptyList());
        fcm(message);
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("there", n.extras.getString(Notification.EXTRA_TEXT));
        assertNull(n.contentView);
    }

    // A liveactivity data message reaches AndroidLiveActivityManager (its card is posted),
    // unless it carries a notification block.
    @Test
    public void fcmLiveActivityDataReachesItsManager() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AndroidLiveActivityManager.initialize(app);
        long now = System.currentTimeMillis();
        AndroidLiveActivityManager.setActiveAccountScope("1001", now);
        String payload = "{\"schemaVersion\":1,\"operation\":\"start\",\"scenario\":\"rankmatch\","
                + "\"activityId\":\"ID\",\"revision\":1,\"sentAtMs\":" + now + ",\"expiresAtMs\":"
                + (now + 3600000) + ",\"accountScope\":\"1001\",\"deepLink\":{\"scene\":\"rankmatch\"},"
                + "\"state\":{\"seasonName\":\"S1\",\"currentScore\":10,\"pointsToNextTier\":5,"
                + "\"currentTierId\":\"t1\",\"currentTierName\":\"Bronze\",\"nextTierName\":\"Silver\","
                + "\"updatedAt\":\"\"}}";
        fcm(new Intent().putExtra("type", "liveactivity").putExtra("payload", payload.replace("ID", "rm-1")));
        assertTrue(AndroidLiveActivityManager.hasActivityById("rankmatch", "rm-1"));
        assertEquals(1, notifications.size());

        fcm(new Intent().putExtra("type", "liveactivity").putExtra("gcm.n.title", "Rank")
                .putExtra("payload", payload.replace("ID", "rm-2")));
        assertFalse(AndroidLiveActivityManager.hasActivityById("rankmatch", "rm-2"));
        assertTrue(AndroidLiveActivityManager.hasActivityById("rankmatch", "rm-1"));
    }

    // Mode 0 posts at once under the key's id; mode 1 posts notification_small after the
    // image download.
    @Test
    public void notificationReceiverPostsPlainAndImageNotifications() throws Exception {
        Intent plain = new Intent(app, NotificationReceiver.class)
                .putExtra("title", "Daily bonus").putExtra("content", "Come back").putExtra("key", "42");
        app.sendBroadcast(plain);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications.getNotification(42);
        assertNotNull(n);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);

        Intent image = new Intent(app, NotificationReceiver.class)
                .putExtra("title", "Event").putExtra("content", "Starts now").putExtra("key", "7")
                .putExtra("mode", 1).putExtra("image", imageUrl());
        app.sendBroadcast(image);
        long deadline = System.currentTimeMillis() + 5000;
        while (notifications.getNotification(7) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification withImage = notifications.getNotification(7);
        assertNotNull(withImage);
        assertEquals(R.layout.notification_small, withImage.contentView.getLayoutId());
        FrameLayout root = applied(withImage);
        assertEquals("Event", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals(30, imageWidth(root));
    }

    // With mode 1 and no image, or an empty one, notification_small is posted without one.
    @Test
    public void notificationReceiverPostsLayoutWithoutImage() {
        Intent noImage = new Intent(app, NotificationReceiver.class)
                .putExtra("title", "Event").putExtra("content", "Starts now").putExtra("key", "8").putExtra("mode", 1);
        app.sendBroadcast(noImage);
        app.sendBroadcast(new Intent(noImage).putExtra("key", "9").putExtra("image", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.notification_small, notifications.getNotification(8).contentView.getLayoutId());
        assertEquals(R.layout.notification_small, notifications.getNotification(9).contentView.getLayoutId());
    }

    // A GCM message posts its text under the fixed id 1.
    @Test
    public void gcmMessagePostsNotification() {
        Intent message = new Intent().putExtra("from", "/topics/global").putExtra("message", "Tournament opens");
        Robolectric.buildService(AIOGcmListenerService.class, message).create().startCommand(0, 1);
        Notification n = notifications.getNotification(1);
        assertNotNull(n);
        assertEquals("Tournament opens", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.fensaria.mjstar31", n.getChannelId());
    }

    // The start runs the GCM registration: the token is fetched with the shipped sender id
    // and /topics/global subscribed.
    @Test
    public void startSubscribesGlobalTopicWithTheGcmToken() throws Exception {
        Intent next = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(mjstar31.class, next).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        try {
            System.setProperty("stub.gcm.token", "tok-1");
            GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration)
                    .create().startCommand(0, 1).get();
            // the work runs on the service's own worker thread
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            assertTrue(hasLog("GcmPubSub", "subscribe /topics/global token=tok-1"));
        } finally {
            System.clearProperty("stub.gcm.token");
        }
    }

    private static boolean hasLog(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }
}
