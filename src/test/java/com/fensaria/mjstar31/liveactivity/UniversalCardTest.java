package com.fensaria.mjstar31.liveactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fensaria.mjstar31.MyFirebaseMessagingService;
import com.fensaria.mjstar31.mjstar31;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Universal cards through the entry points the native game calls (UniversalCardManager), the
 * alarm and dismiss broadcasts (RedRainAlarmReceiver), the FCM topic command and the card service
 * (UniversalCardRemote), which is a local HTTPS server: the pom points the *.example hosts at
 * 127.0.0.1 and trusts the key it generates.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalCardTest {
    private static final String SCOPE = "1001";
    private static final String SERVICE = "/aio_45/Service.asmx/";

    private Application app;
    private NotificationManager notifications;
    private long now;
    private HttpsServer server;
    private final List<String> requests = new ArrayList<String>();
    private final Map<String, String> answers = new HashMap<String, String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AndroidLiveActivityManager.initialize(app);
        now = System.currentTimeMillis() / 1000L;
        at(now);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Logs out, so whatever runs next has neither this account nor its clock anchor.
        AndroidLiveActivityManager.clearActiveAccountScope();
    }

    /** The game server's clock as the game syncs it. */
    private static void at(long sec) {
        AndroidLiveActivityManager.setActiveAccountScope(SCOPE, sec * 1000L);
    }

    private static String content(String title) {
        return "{\"v\":1,\"ph\":[{\"at\":0,\"t\":\"" + title + "\",\"s\":\"go\"}]}";
    }

    private static String item(String eventId, String cardId, long start, long end, String more) {
        return "{\"eventId\":\"" + eventId + "\",\"cardId\":\"" + cardId + "\",\"startTime\":" + start
                + ",\"endTime\":" + end + more + ",\"content\":" + content("Card " + eventId) + "}";
    }

    private Notification shown(String eventId) {
        return shadowOf(notifications).getNotification(LiveActivityRegistry.notificationTag(eventId),
                UniversalCardManager.notificationIdFor(eventId));
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the card alarm the manager set (type universal_card) and waits for its worker. */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals("universal_card", shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"));
        alarm.operation.send();
        idle();
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if ("uc-alarm".equals(worker.getName())) worker.join(10000);
        }
        idle();
    }

    /**
     * The card service on https://staging.example (the ExternalTest environment); method may end
     * in "#cardId" for an answer to that card only. Unknown methods answer 500.
     */
    private void serve(String method, String body) throws Exception {
        answers.put(SERVICE + method, body);
        if (server != null) return;
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
            }
            String answer = answers.get(path + "#" + query.substring(query.lastIndexOf('=') + 1));
            if (answer == null) answer = answers.get(path);
            byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 500 : 200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    private static String card(String cardId, long start, long end, String title) {
        return "{\"cardId\":\"" + cardId + "\",\"content\":" + content(title)
                + ",\"occurrences\":[{\"start\":" + start + ",\"end\":" + end + "}]}";
    }

    private void topicCommand(String body) {
        Intent message = new Intent()
                .putExtra("from", "/topics/" + UniversalCardTopicCommand.TOPIC_TEST)
                .putExtra("google.message_id", "m1")
                .putExtra("gcm.notification.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle();
    }

    // ── the jobs ──

    @Test
    public void startedCardShowsAndEndsAtItsEndTime() throws Exception {
        assertEquals("s1", UniversalCardManager.startUniversalCard(item("s1", "promo", now - 60, now + 600, "")));
        assertEquals("Card s1", title(shown("s1")));
        assertEquals("[{\"eventId\":\"s1\",\"cardId\":\"promo\",\"endTime\":" + (now + 600) + "}]",
                UniversalCardManager.listUniversalCards());

        at(now + 601);
        fireAlarm();
        assertNull(shown("s1"));
        assertEquals("[]", UniversalCardManager.listUniversalCards());
    }

    @Test
    public void updateRedrawsTheLiveCard() {
        String live = item("u1", "promo", now - 60, now + 600, "").replace("Card u1", "Left {n}");
        UniversalCardManager.startUniversalCard(live);
        assertTrue(UniversalCardManager.updateUniversalCard("u1", "{\"vals\":{\"n\":3}}"));
        assertEquals("Left 3", title(shown("u1")));

        // Only a live card takes a patch, and the patched card must still be valid.
        assertFalse(UniversalCardManager.updateUniversalCard("u2", "{\"vals\":{}}"));
        assertFalse(UniversalCardManager.updateUniversalCard("u1", "{\"endTime\":1}"));
        assertFalse(UniversalCardManager.updateUniversalCard("u1", "not json"));
        assertEquals("Left 3", title(shown("u1")));
    }

    @Test
    public void scheduleShowsTheDueItemAndTheAlarmTheNext() throws Exception {
        assertTrue(UniversalCardManager.scheduleUniversalCards("{\"items\":["
                + item("d1", "promo", now - 10, now + 600, "") + ","
                + item("d2", "promo", now + 900, now + 1800, "") + ","
                + item("d3", "promo", now - 900, now - 10, "") + "]}"));
        assertEquals("Card d1", title(shown("d1")));
        assertNull(shown("d2"));

        at(now + 901);
        fireAlarm();
        assertEquals("Card d2", title(shown("d2")));
        assertNull(shown("d1"));
        assertNull(shown("d3"));
    }

    @Test
    public void endedCardGoesAndStaysDismissed() {
        String started = item("e1", "promo", now - 60, now + 600, "");
        UniversalCardManager.startUniversalCard(started);
        assertTrue(UniversalCardManager.endUniversalCard("e1", 0));
        assertNull(shown("e1"));
        assertEquals("[]", UniversalCardManager.listUniversalCards());
        // Ended ids sit out a cooldown; an unknown id cannot be ended.
        assertEquals("", UniversalCardManager.startUniversalCard(started));
        assertFalse(UniversalCardManager.endUniversalCard("e1", 0));
    }

    @Test
    public void swipeIsDrainedAsSwipe() throws Exception {
        UniversalCardManager.startUniversalCard(item("w1", "promo", now - 60, now + 600, ""));
        shown("w1").deleteIntent.send();
        idle();

        assertNull(shown("w1"));
        String drained = UniversalCardManager.drainUniversalCardEvents();
        assertTrue(drained, drained.matches(
                "\\[\\{\"e\":\"OPEN\",\"cardId\":\"promo\",\"eventId\":\"w1\",\"t\":\\d+},"
                        + "\\{\"e\":\"SWIPE\",\"cardId\":\"promo\",\"eventId\":\"w1\",\"t\":\\d+}]"));
        assertEquals("[]", UniversalCardManager.drainUniversalCardEvents());
    }

    @Test
    public void topicCommandOpensTheCardTheServerAllows() throws Exception {
        serve("AIOCheckLiveActivityCard", "{\"allowed\":true,\"cardId\":\"promo\",\"serverTime\":" + now
                + ",\"card\":" + card("promo", now - 30, now + 900, "From server") + "}");
        // The game tells the activity its environment (ExternalTest, the build's setting), and the
        // activity tells the card service.
        Robolectric.buildActivity(mjstar31.class).setup();
        topicCommand("uc promo");

        assertEquals("From server", title(shown("uc_promo_" + (now + 900))));
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith(SERVICE
                + "AIOCheckLiveActivityCard?accountId=" + SCOPE + "&platform=android&appVersion="));
        assertTrue(requests.get(0), requests.get(0).endsWith("&cardId=promo"));
    }

    @Test
    public void disabledCardStaysHidden() throws Exception {
        UniversalCardRemote.rememberEnvironment(app, "ExternalTest");
        serve("AIOCheckLiveActivityCard", "{\"allowed\":true,\"card\":" + card("promo", now, now + 900, "x") + "}");
        assertTrue(UniversalCardManager.setDisabledUniversalCards("[\"promo\"]"));
        topicCommand("uc promo");
        assertTrue(UniversalCardManager.scheduleUniversalCards("{\"items\":["
                + item("v1", "promo", now - 10, now + 600, ",\"verify\":1") + "]}"));
        assertFalse(UniversalCardManager.openFromTopic("uc promo", "m2"));

        // Not shown, not checked with the server, and no alarm to check it later.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(requests.isEmpty());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertFalse(UniversalCardManager.setDisabledUniversalCards("{\"promo\":1}"));
    }

    // ── the rules underneath ──

    @Test
    public void alarmChecksDueCardsWithTheServer() throws Exception {
        UniversalCardRemote.rememberEnvironment(app, "ExternalTest");
        serve("AIOCheckLiveActivityCard", "{\"allowed\":true,\"card\":"
                + card("promo", now - 10, now + 600, "Checked") + "}");
        UniversalCardManager.scheduleUniversalCards("{\"items\":["
                + item("v2", "promo", now - 10, now + 600, ",\"verify\":1") + ","
                + item("v3", "gone", now - 10, now + 600, ",\"verify\":1") + "]}");
        serve("AIOCheckLiveActivityCard#gone", "{\"allowed\":false}");
        assertNull(shown("v2"));
        assertTrue(requests.isEmpty());

        fireAlarm();
        assertEquals("Checked", title(shown("v2")));
        assertNull(shown("v3"));
        assertEquals(2, requests.size());
    }

    @Test
    public void missingCheckApiFallsBackToTheCardList() throws Exception {
        UniversalCardRemote.rememberEnvironment(app, "ExternalTest");
        serve("AIOGetLiveActivityCards", "{\"serverTime\":" + now + ",\"cards\":["
                + card("other", now, now + 60, "No") + "," + card("promo", now + 600, now + 1200, "Listed") + "]}");
        topicCommand("uc promo");
        assertEquals("Listed", title(shown("uc_promo_" + (now + 1200))));
        assertTrue(requests.get(0).contains("AIOCheckLiveActivityCard?"));
        assertTrue(requests.get(1).contains("AIOGetLiveActivityCards?accountId=" + SCOPE));

        // A refusal opens nothing, and the local schedule is not tried either.
        UniversalCardManager.scheduleUniversalCards("{\"items\":[" + item("l1", "deny", now, now + 600, ",\"verify\":1") + "]}");
        serve("AIOCheckLiveActivityCard", "{\"allowed\":false,\"reason\":\"quota\"}");
        topicCommand("uc deny");
        assertNull(shown("l1"));
    }

    @Test
    public void topicCommandFallsBackToTheLocalSchedule() {
        // No environment is known, so the server cannot be asked; the schedule has the card 20
        // minutes ahead, within the 30 minutes a topic may open early.
        UniversalCardManager.scheduleUniversalCards("{\"items\":["
                + item("t1", "promo", now + 1200, now + 2400, ",\"verify\":1") + ","
                + item("t2", "promo", now + 3600, now + 4800, "") + "]}");
        topicCommand("uc promo");
        assertEquals("Card t1", title(shown("t1")));
        assertTrue(UniversalCardManager.openFromTopic("uc promo", "m3"));
        assertNull(shown("t2"));
    }

    @Test
    public void newScheduleReclaimsDroppedCardsAndExpires() {
        UniversalCardManager.scheduleUniversalCards("{\"items\":[" + item("r1", "promo", now - 10, now + 600, "") + "]}");
        UniversalCardManager.startUniversalCard(item("r2", "promo", now - 10, now + 600, ""));
        UniversalCardManager.scheduleUniversalCards("{\"expireAt\":" + (now + 300) + ",\"items\":["
                + item("r3", "promo", now + 400, now + 900, "") + "]}");
        assertNull(shown("r1"));
        assertNotNull(shown("r2"));

        // The schedule expired before r3 was due.
        at(now + 401);
        UniversalCardManager.rescheduleAll();
        assertNull(shown("r3"));
        assertFalse(UniversalCardManager.scheduleUniversalCards("{\"items\":{}}"));
        assertEquals("", UniversalCardManager.startUniversalCard("{\"eventId\":\"bad id\"}"));
    }

    @Test
    public void swipeAtTheEndIsATimeoutNotASwipe() throws Exception {
        UniversalCardManager.startUniversalCard(item("x1", "promo", now - 60, now + 2, ""));
        UniversalCardManager.drainUniversalCardEvents();
        shown("x1").deleteIntent.send();
        idle();
        assertNull(shown("x1"));
        assertEquals("[]", UniversalCardManager.drainUniversalCardEvents());
    }
}
