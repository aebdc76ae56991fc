package com.fensaria.mjstar31.liveactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fensaria.mjstar31.NativeCalls;
import com.fensaria.mjstar31.R;
import com.fensaria.mjstar31.mjstar31;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Live activity cards started by the native game or by a push, and the tapped card's link. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private static final String RANK = "{\"seasonName\":\"Spring\",\"currentScore\":750,"
            + "\"pointsToNextTier\":250,\"currentTierId\":\"zhuque_2\",\"currentTierName\":\"Zhuque\","
            + "\"nextTierName\":\"Qinglong\",\"updatedAt\":\"\"}";

    private ActivityController<mjstar31> game;
    private String scope;

    /** The game is running, notifications are allowed and a new account has signed in. */
    @Before
    public void startGame() {
        NativeCalls.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game = Robolectric.buildActivity(mjstar31.class).setup();
        scope = signIn(System.currentTimeMillis());
    }

    @After
    public void forgetNativeAnswer() {
        System.clearProperty("game.nativeOnDeepLinkCaptured");
    }

    /** A fresh account each test: switching accounts drops the cards an earlier test left. */
    static String signIn(long serverNowMs) {
        String scope = "9" + System.nanoTime();
        AndroidLiveActivityManager.setActiveAccountScope(scope, serverNowMs);
        return scope;
    }

    /** The notification posted for a card: tag from its activity id, id from its scenario. */
    static Notification shown(String activityId, int id) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("aio_live_activity:" + activityId, id);
    }

    static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static String envelope(String op, String scenario, String id, long revision, long sentAt,
                                   long expiresAt, String scope, String state) {
        return "{\"schemaVersion\":1,\"operation\":\"" + op + "\",\"scenario\":\"" + scenario
                + "\",\"activityId\":\"" + id + "\",\"revision\":" + revision + ",\"sentAtMs\":" + sentAt
                + ",\"expiresAtMs\":" + expiresAt + ",\"accountScope\":\"" + scope + "\""
                + (state == null ? "" : ",\"state\":" + state + ",\"deepLink\":{\"scene\":\"" + scenario + "\"}")
                + "}";
    }

    @Test
    public void startedRankCardIsShownUpdatedAndEnded() {
        String id = AndroidLiveActivityManager.startActivity("rankmatch", RANK);
        Notification card = shown(id, 1001);
        assertNotNull(card);
        assertEquals(R.layout.notification_live_activity_rankmatch_collapsed, card.contentView.getLayoutId());
        assertEquals(R.layout.notification_live_activity_rankmatch_expanded, card.bigContentView.getLayoutId());
        assertTrue((card.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Spring", text(card, Notification.EXTRA_TITLE));
        assertEquals("750 / 1000", text(card, Notification.EXTRA_TEXT));
        assertTrue(AndroidLiveActivityManager.hasActivity("rankmatch"));
        assertTrue(AndroidLiveActivityManager.hasActivityById("rankmatch", id));
        assertFalse(AndroidLiveActivityManager.hasActivityById("happyhour", id));

        AndroidLiveActivityManager.updateActivity("{\"currentScore\":900,\"pointsToNextTier\":100}");
        assertEquals("900 / 1000", text(shown(id, 1001), Notification.EXTRA_TEXT));

        AndroidLiveActivityManager.endActivity();
        assertNull(shown(id, 1001));
        assertFalse(AndroidLiveActivityManager.hasActivity("rankmatch"));
        assertFalse(AndroidLiveActivityManager.hasActivityById("rankmatch", id));
    }

    @Test
    public void pushesDrawCardsOnlyForThisAccountAndWhileFresh() {
        long now = System.currentTimeMillis();
        long end = now / 1000L + 3600L;
        String state = "{\"title\":\"Battle\",\"endTime\":" + end + ",\"updatedAt\":\"\"}";
        Map<String, String> push = new HashMap<String, String>();
        push.put("type", "liveactivity");

        push.put("payload", envelope("start", "diamondbattle", "db-1", 0, now, end * 1000L, scope, state));
        AndroidLiveActivityManager.handleFcmData(push);
        Notification card = shown("db-1", 1002);
        assertEquals(R.layout.notification_live_activity_diamondbattle_collapsed, card.contentView.getLayoutId());
        assertEquals(R.layout.notification_live_activity_diamondbattle_expanded, card.bigContentView.getLayoutId());
        assertEquals("Battle", text(card, Notification.EXTRA_TITLE));
        assertTrue(AndroidLiveActivityManager.hasActivityById("diamondbattle", "db-1"));

        // another account's card, and a diamond battle sent eleven minutes ago, are refused
        push.put("payload", envelope("start", "diamondbattle", "db-2", 0, now, end * 1000L, "12345", state));
        AndroidLiveActivityManager.handleFcmData(push);
        push.put("payload", envelope("start", "diamondbattle", "db-3", 0, now - 660000L, end * 1000L, scope, state));
        AndroidLiveActivityManager.handleFcmData(push);
        assertNull(shown("db-2", 1002));
        assertNull(shown("db-3", 1002));
        assertTrue(AndroidLiveActivityManager.hasActivityById("diamondbattle", "db-1"));

        push.put("payload", envelope("end", "diamondbattle", "db-1", 1, now, end * 1000L, scope, null));
        AndroidLiveActivityManager.handleFcmData(push);
        assertNull(shown("db-1", 1002));
        assertFalse(AndroidLiveActivityManager.hasActivity("diamondbattle"));
    }

    @Test
    public void tappedCardLinkIsQueuedAndHeardByTheGame() throws Exception {
        long end = System.currentTimeMillis() / 1000L + 1800L;
        String id = AndroidLiveActivityManager.startActivity("happyhour", "{\"title\":\"Happy\","
                + "\"eventId\":\"hh\",\"startTime\":1,\"endTime\":" + end + ",\"accountId\":7,\"updatedAt\":\"\"}");
        Notification card = shown(id, 1003);
        assertEquals(R.layout.notification_live_activity_happyhour_expanded, card.bigContentView.getLayoutId());
        Intent tap = shadowOf(card.contentIntent).getSavedIntent();
        System.setProperty("game.nativeOnDeepLinkCaptured", "true");

        // the tap opens the game: its launch intent carries the card's link
        Robolectric.buildActivity(mjstar31.class, new Intent(tap)).setup();
        assertTrue(NativeCalls.heard("nativeOnDeepLinkCaptured(happyhour, " + id + ")"));
        JSONObject pending = new JSONObject(AndroidLiveActivityManager.getPendingDeepLinkJson());
        assertEquals("happyhour", pending.getString("scene"));
        assertEquals(id, pending.getString("activityId"));
        AndroidLiveActivityManager.clearPendingDeepLink(id);
        assertEquals("", AndroidLiveActivityManager.getPendingDeepLinkJson());

        // a running game hears a new tap too, but not once the card has ended
        NativeCalls.clear();
        game.newIntent(new Intent(tap));
        assertTrue(NativeCalls.heard("nativeOnDeepLinkCaptured(happyhour, " + id + ")"));
        AndroidLiveActivityManager.endActivityById(id);
        assertEquals("", AndroidLiveActivityManager.getPendingDeepLinkJson());
        NativeCalls.clear();
        game.newIntent(new Intent(tap));
        assertFalse(NativeCalls.heard("nativeOnDeepLinkCaptured("));
        assertEquals("", AndroidLiveActivityManager.getPendingDeepLinkJson());
    }
}
