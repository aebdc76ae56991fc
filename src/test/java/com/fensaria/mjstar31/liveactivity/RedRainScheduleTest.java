package com.fensaria.mjstar31.liveactivity;

import static com.fensaria.mjstar31.liveactivity.LiveActivityTest.shown;
import static com.fensaria.mjstar31.liveactivity.LiveActivityTest.signIn;
import static com.fensaria.mjstar31.liveactivity.LiveActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.fensaria.mjstar31.R;
import com.fensaria.mjstar31.mjstar31;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Red rain windows drawn by the schedule's alarm and by the topic push; dismissals as SWIPE. */
@RunWith(RobolectricTestRunner.class)
public class RedRainScheduleTest {
    private ShadowAlarmManager alarms;
    private long now;
    private String scope;

    @Before
    public void startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(mjstar31.class).setup();
        alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        now = System.currentTimeMillis() / 1000L * 1000L;
        scope = signIn(now);
    }

    /** A schedule of one window a day, starting startSec (epoch seconds), lasting ten minutes. */
    private static String config(long startSec, boolean enabled) {
        return "{\"rule\":\"every:86400 " + (startSec % 86400L) + "\",\"durationSeconds\":600,\"enabled\":"
                + enabled + ",\"title\":\"Red rain\",\"body\":\"Gold card\",\"topic\":\"redrain_all\"}";
    }

    @Test
    public void alarmDrawsTheWindowAndADismissIsASwipe() throws Exception {
        long start = now / 1000L + 300L;
        assertTrue(AndroidLiveActivityManager.scheduleLocalWindows("redrain_tue", config(start, true)));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.fensaria.mjstar31.liveactivity.REDRAIN_ALARM", ring.getAction());
        assertEquals("redrain_tue", ring.getStringExtra("type"));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= start * 1000L);
        String key = "redrain_tue_" + (start + 600L);
        assertNull(shown(key, 1004));

        // the game's server clock has moved into the window when the alarm rings
        AndroidLiveActivityManager.setActiveAccountScope(scope, now + 360000L);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification card = shown(key, 1004);
        assertNotNull(card);
        assertEquals(R.layout.notification_live_activity_redrain_collapsed, card.contentView.getLayoutId());
        assertEquals(R.layout.notification_live_activity_redrain_expanded_tue_compact,
                card.bigContentView.getLayoutId());
        assertEquals("Red rain", text(card, Notification.EXTRA_TITLE));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > start * 1000L);

        card.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray events = new JSONArray(AndroidLiveActivityManager.drainRedRainEvents());
        assertEquals(2, events.length());
        assertEquals("OPEN", events.getJSONObject(0).getString("event"));
        assertEquals("SWIPE", events.getJSONObject(1).getString("event"));
        assertEquals(key, events.getJSONObject(1).getString("windowKey"));
        assertEquals("[]", AndroidLiveActivityManager.drainRedRainEvents());
    }

    @Test
    public void topicPushDrawsAWindowOfAnEnabledScheduleOnlyWhenDue() {
        long nowSec = now / 1000L;
        AndroidLiveActivityManager.scheduleLocalWindows("redrain_thu", config(nowSec + 7200L, true));
        Map<String, String> push = new HashMap<String, String>();
        push.put("kind", "redrain_thu");
        push.put("title", "Rain now");
        push.put("startAt", String.valueOf(nowSec - 60L));
        push.put("endAt", String.valueOf(nowSec + 1800L));
        AndroidLiveActivityManager.handleRedRainTopic(push, "m1");
        Notification card = shown("redrain_thu_" + (nowSec + 1800L), 1005);
        assertEquals("Rain now", text(card, Notification.EXTRA_TITLE));
        assertEquals(R.layout.notification_live_activity_redrain_expanded_thu_compact,
                card.bigContentView.getLayoutId());

        // more than ten minutes early, or for a kind with no schedule, nothing is drawn
        push.put("startAt", String.valueOf(nowSec + 900L));
        push.put("endAt", String.valueOf(nowSec + 2400L));
        AndroidLiveActivityManager.handleRedRainTopic(push, "m2");
        assertNull(shown("redrain_thu_" + (nowSec + 2400L), 1005));
        push.put("kind", "redrain_tue");
        push.put("startAt", String.valueOf(nowSec - 60L));
        AndroidLiveActivityManager.handleRedRainTopic(push, "m3");
        assertNull(shown("redrain_tue_" + (nowSec + 2400L), 1004));
    }

    @Test
    public void openWindowShowsAtOnceDisablingEndsItAndABadRuleIsRefused() {
        long start = now / 1000L - 60L;
        assertTrue(AndroidLiveActivityManager.scheduleLocalWindows("redrain_tue", config(start, true)));
        String key = "redrain_tue_" + (start + 600L);
        assertNotNull(shown(key, 1004));
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertTrue(AndroidLiveActivityManager.scheduleLocalWindows("redrain_tue", config(start, false)));
        assertNull(shown(key, 1004));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        assertFalse(AndroidLiveActivityManager.scheduleLocalWindows("redrain_thu",
                "{\"rule\":\"weekly:XYZ 20:00\",\"durationSeconds\":600,\"enabled\":true}"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
