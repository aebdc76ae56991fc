/*
 * Schedules one wake-up alarm per red-rain type through AlarmManager and keeps the related state
 * in two private SharedPreferences files. The schedule file holds configs and subscribed FCM
 * topics, and the events file holds a bounded list of user events. Configs arrive as JSON through
 * parseConfig, are stored with a resolved expiry by saveConfig, and are read back by loadConfig or
 * loadAllConfigs. Alarms are identified by a PendingIntent built from the receiver class,
 * ACTION_ALARM and a per-type request code, so setAlarm replaces the type's previous alarm and
 * cancelAlarm can find it. Topic subscriptions are recorded only after FCM reports success, and
 * events accumulate until drainEvents hands them over and clears them.
 */
package com.fensaria.mjstar31.liveactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local scheduling of red-rain alarms, stored configs, topic subscriptions
 * and the bag of user events.
 */
final class RedRainLocalScheduler {
    static final String ACTION_ALARM = "com.fensaria.mjstar31.liveactivity.REDRAIN_ALARM";
    private static final int ALARM_REQUEST_THU = 2102;
    private static final int ALARM_REQUEST_TUE = 2101;
    /**
     * Accepted duration range for parseConfig: 60 to 14,400 seconds (four hours), both ends
     * inclusive.
     */
    static final long MIN_DURATION_SECONDS = 60;
    static final long MAX_DURATION_SECONDS = 4 * 60 * 60;
    private static final String CONFIG_PREFIX = "redrain.cfg.";
    private static final String EVENTS_KEY = "redrain.events";
    private static final String EVENTS_PREFS_NAME = "aio_redrain_events_v1";
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_WINDOW_KEY = "windowKey";

    static final String ACTION_DISMISSED = "com.fensaria.mjstar31.liveactivity.REDRAIN_DISMISSED";
    /**
     * Within four minutes of the target, approachTriggerMs aims at the target itself.
     */
    static final long FINAL_APPROACH_MS = 4 * 60 * 1000L;
    /**
     * On Android 12 and later, the trigger is never placed more than 61 minutes before the target.
     */
    static final long MAX_INEXACT_WINDOW_MS = 61 * 60 * 1000L;
    /**
     * Every alarm is at least 30 seconds in the future, in both setAlarm and approachTriggerMs.
     */
    static final long MIN_ALARM_DELAY_MS = 30 * 1000L;
    private static final int MAX_EVENTS = 50;
    private static final String PREFS_NAME = "aio_redrain_schedule_v1";
    private static final String SUB_PREFIX = "redrain.sub.";
    private static final String TAG = "AIO.LiveActivity";
    /**
     * Topics are 1 to 900 characters from the listed set; normalizeTopic turns anything else,
     * including an empty string, into "".
     */
    private static final Pattern TOPIC_PATTERN =
        Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private RedRainLocalScheduler() {
    }

    /**
     * The intent action, target class and request code define the PendingIntent's identity, while
     * extras do not, so the two types differ only by request code. FLAG_UPDATE_CURRENT refreshes
     * the type extra on an existing intent. Returns null if creation throws.
     */
    private static PendingIntent alarmOperation(Context context, String type) {
        try {
            Intent intent = new Intent(context, RedRainAlarmReceiver.class);
            intent.setAction(ACTION_ALARM);
            intent.putExtra(EXTRA_TYPE, type);
            // From API 31 a mutability flag is required.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            return PendingIntent.getBroadcast(context, alarmRequestCode(type), intent, flags);
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain alarm intent failed type=" + safeType(type));
            return null;
        }
    }

    /**
     * Any type other than redrain_thu gets the Tuesday request code.
     */
    private static int alarmRequestCode(String type) {
        return "redrain_thu".equals(type)
            ? ALARM_REQUEST_THU : ALARM_REQUEST_TUE;
    }

    /**
     * Returns when to fire an alarm heading for targetMs. Before Android 12 it is the target
     * itself, but at least 30 seconds from now. From Android 12, when more than four minutes
     * remain, it takes the later of 61 minutes before the target and now plus the remaining time
     * divided by 1.75. Example with now 0: a target of 3,600,000 gives max(-60,000, 2,057,142) =
     * 2,057,142, about 34 minutes; a target of 10,800,000 gives max(7,140,000, 6,171,428) =
     * 7,140,000, which is 61 minutes early.
     */
    static long approachTriggerMs(long nowMs, long targetMs) {
        long minTrigger = MIN_ALARM_DELAY_MS + nowMs;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return Math.max(minTrigger, targetMs);
        }
        long remaining = targetMs - nowMs;
        if (remaining <= FINAL_APPROACH_MS) {
            return Math.max(minTrigger, targetMs);
        }
        // The later of the two bounds wins, and minTrigger is applied afterwards, so a trigger is
        // still never under 30 seconds away.
        long earliestMeaningful = Math.max(
            targetMs - MAX_INEXACT_WINDOW_MS,
            nowMs + (long) (remaining / 1.75d)
        );
        return Math.max(minTrigger, earliestMeaningful);
    }

    /** Cancels the alarm of the type; uses the same PendingIntent identity as setAlarm. */
    static void cancelAlarm(Context context, String type) {
        // Invalid types and a missing service return quietly; the caller is not told whether an
        // alarm was actually pending.
        if (context == null || !isRedRainType(type)) return;
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pending = alarmOperation(context, type);
            if (alarmManager == null || pending == null) return;
            alarmManager.cancel(pending);
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain cancelAlarm failed type=" + safeType(type));
        }
    }

    /** Returns the stored events as a JSON array text and clears them. */
    static String drainEvents(Context context) {
        // A null context yields an empty array text rather than null, so callers can always parse
        // the result.
        if (context == null) return "[]";
        try {
            SharedPreferences prefs = context.getSharedPreferences(EVENTS_PREFS_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString(EVENTS_KEY, "[]");
            // The key is removed before the stored text is parsed, so an unparseable value is
            // discarded and reported as "[]".
            prefs.edit().remove(EVENTS_KEY).commit();
            // Re-serializing through JSONArray makes the returned text the parser's canonical
            // form.
            try { return new JSONArray(json).toString(); } catch (JSONException ignored) { return "[]"; }
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain drain events failed");
            return "[]";
        }
    }

    static boolean isRedRainType(String type) {
        return LiveActivityPayload.isRedRainScenario(type);
    }

    /** Loads the stored Tuesday and Thursday configs. */
    static List<Config> loadAllConfigs(Context context) {
        // Tuesday comes before Thursday; a missing or unreadable config is left out, so the list
        // has zero to two entries.
        List<Config> all = new ArrayList<Config>();
        Config tue = loadConfig(context, "redrain_tue");
        if (tue != null) all.add(tue);
        Config thu = loadConfig(context, "redrain_thu");
        if (thu != null) all.add(thu);
        return all;
    }

    static Config loadConfig(Context context, String type) {
        if (context == null || !isRedRainType(type)) return null;
        // Reads the form saveConfig writes, with expiry in milliseconds under "expireAtMs", unlike
        // the seconds field "expireAt" that parseConfig reads.
        String json = prefs(context).getString(CONFIG_PREFIX + type, null);
        if (json == null) return null;
        try {
            JSONObject object = new JSONObject(json);
            // rule, durationSeconds and enabled are required, and a missing one returns null
            // through JSONException. The duration range is not rechecked, the topic is normalized
            // again, and a negative expiry is clamped to 0.
            return new Config(
                type,
                object.getString("rule"),
                object.getLong("durationSeconds"),
                object.getBoolean("enabled"),
                object.optString("title", ""),
                object.optString("body", ""),
                normalizeTopic(object.optString("topic", "")),
                Math.max(0L, object.optLong("expireAtMs", 0L))
            );
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Returns the topic recorded by the last successful subscribe callback, or null when none is
     * recorded or the store cannot be read.
     */
    static String loadSubscribedTopic(Context context, String type) {
        if (context == null || !isRedRainType(type)) return null;
        try {
            return prefs(context).getString(SUB_PREFIX + type, null);
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain topic state unreadable type=" + safeType(type));
            return null;
        }
    }

    static String normalizeTopic(String topic) {
        if (topic == null || !TOPIC_PATTERN.matcher(topic).matches()) {
            return "";
        }
        return topic;
    }

    /** Formats the time in Asia/Taipei for logs. */
    static String nowText(long epochMs) {
        try {
            // A fresh formatter on each call avoids sharing SimpleDateFormat, which is not
            // thread-safe; on failure the raw millisecond number is returned.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            return format.format(new Date(epochMs));
        } catch (RuntimeException ignored) {
            return String.valueOf(epochMs);
        }
    }

    /**
     * Missing fields fall back to defaults that are then rejected: an absent rule becomes "" and
     * an absent duration -1, both returning null. An absent enabled becomes false and still yields
     * a config.
     */
    static Config parseConfig(String type, String payloadJson) {
        if (!isRedRainType(type) || payloadJson == null) return null;
        try {
            JSONObject object = new JSONObject(payloadJson);
            String rule = object.optString("rule", "");
            long duration = object.optLong("durationSeconds", -1);
            boolean enabled = object.optBoolean("enabled", false);
            String title = object.optString("title", "");
            String body = object.optString("body", "");
            String topic = normalizeTopic(object.optString("topic", ""));
            // expireAt is in seconds; converted to ms only when it cannot overflow.
            long expireAt = object.optLong("expireAt", 0L);
            // For example, expireAt 5 becomes 5,000; zero, negative or too-large values become 0.
            long expireAtMs = (expireAt > 0L && expireAt <= Long.MAX_VALUE / 1000L) ? expireAt * 1000L : 0L;
            // Bounds are inclusive: 59 and 14,401 seconds are rejected, while 60 and 14,400 are
            // accepted.
            if (rule.length() == 0
                || duration < MIN_DURATION_SECONDS
                || duration > MAX_DURATION_SECONDS) {
                return null;
            }
            return new Config(type, rule, duration, enabled, title, body, topic, expireAtMs);
        } catch (JSONException ignored) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Appends an OPEN, CLICK or SWIPE event to the stored bag, keeping the latest MAX_EVENTS. */
    static void recordEvent(Context context, String type, String windowKey) {
        // Events without a window key are dropped, as are kinds other than the three below.
        if (context == null || type == null || windowKey == null || windowKey.length() == 0) {
            return;
        }
        if (!("OPEN".equals(type) || "CLICK".equals(type) || "SWIPE".equals(type))) {
            return;
        }
        try {
            SharedPreferences prefs =
                context.getSharedPreferences(EVENTS_PREFS_NAME, Context.MODE_PRIVATE);
            List<String> events = new ArrayList<String>();
            try {
                // Stored entries that are not JSON objects are skipped; a store that is not a JSON
                // array at all makes the bag start over empty.
                JSONArray stored = new JSONArray(prefs.getString(EVENTS_KEY, "[]"));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject item = stored.optJSONObject(i);
                    if (item != null) {
                        events.add(item.toString());
                    }
                }
            } catch (JSONException ignored) {
                events.clear();
            }
            JSONObject next = new JSONObject();
            try {
                next.put("event", type);
                next.put("windowKey", windowKey);
                // The timestamp is wall-clock time in milliseconds at the moment of recording.
                next.put("at", System.currentTimeMillis());
            } catch (JSONException ignored) {
                return;
            }
            events.add(next.toString());
            // Oldest entries sit at the front, so with 50 stored the new one makes 51 and the
            // first is dropped, keeping 50.
            while (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
            // Entries are parsed back into objects so the stored text is a single JSON array of
            // objects.
            JSONArray bounded = new JSONArray();
            for (String event : events) {
                try {
                    bounded.put(new JSONObject(event));
                } catch (JSONException ignored) {
                }
            }
            prefs.edit().putString(EVENTS_KEY, bounded.toString()).commit();
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain record event failed kind=" + type);
        }
    }

    /**
     * Removes only the stored config; alarms and topic subscriptions for the type are left as they
     * are.
     */
    static void removeConfig(Context context, String type) {
        if (context == null || !isRedRainType(type)) return;
        prefs(context).edit().remove(CONFIG_PREFIX + type).commit();
    }

    /**
     * Used only for log text: each character outside letters, digits, dot, underscore and hyphen
     * becomes "_", so "red rain" logs as "red_rain" and null logs as "".
     */
    private static String safeType(String type) {
        if (type == null) return "";
        return type.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Window key: the type plus the end time in epoch seconds. */
    static String windowKey(String type, long endMs) {
        // Integer division floors to whole seconds, so "redrain_tue" at 1,234,567 ms gives
        // "redrain_tue_1234", and two ends within the same second share a key.
        return type + "_" + (endMs / 1000L);
    }

    static Config saveConfig(Context context, Config config, long receivedAtMs) {
        // Returns the input unchanged and stores nothing when context or config is null.
        if (context == null || config == null) return config;
        // Expiry is resolved by UniversalCardPlan in whole seconds against the receive time and
        // then scaled back, so any millisecond remainder of either value is dropped.
        long expireAtMs = UniversalCardPlan.resolveExpireAt(
            config.expireAtMs / 1000L, receivedAtMs / 1000L) * 1000L;
        Config next = new Config(
            config.type,
            config.rule,
            config.durationSeconds,
            config.enabled,
            config.title,
            config.body,
            config.topic,
            expireAtMs
        );
        // The type is stored only in the key, not in the JSON, which is why loadConfig takes it as
        // a parameter.
        try {
            JSONObject object = new JSONObject();
            object.put("expireAtMs", expireAtMs);
            object.put("rule", config.rule);
            object.put("durationSeconds", config.durationSeconds);
            object.put("enabled", config.enabled);
            object.put("title", config.title == null ? "" : config.title);
            object.put("body", config.body == null ? "" : config.body);
            object.put("topic", config.topic == null ? "" : config.topic);
            prefs(context).edit().putString(CONFIG_PREFIX + config.type, object.toString()).commit();
            // The returned config carries the resolved expiry; on a JSON failure the original
            // config is returned and nothing is written.
            return next;
        } catch (JSONException ignored) {
            Log.w(TAG, "redrain save config failed type=" + safeType(config.type));
            return config;
        }
    }

    static void setAlarm(Context context, String type, long triggerAtUtcMs) {
        // Non-positive trigger times and non-red-rain types are ignored.
        if (context == null || !isRedRainType(type) || triggerAtUtcMs <= 0) return;
        // Clamps to at least 30 seconds ahead, so a past trigger fires soon instead of being
        // dropped.
        long triggerAtMs = Math.max(triggerAtUtcMs, System.currentTimeMillis() + MIN_ALARM_DELAY_MS);
        try {
            AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.w(TAG, "redrain alarm unavailable type=" + safeType(type));
                return;
            }
            PendingIntent pending = alarmOperation(context, type);
            if (pending == null) return;
            // Both calls use wall-clock RTC_WAKEUP and may fire while the device is idle. From
            // Android 12 the inexact variant is used, which needs no exact-alarm permission, and
            // approachTriggerMs plans its triggers around this same version split. Because the
            // PendingIntent matches, a new call replaces the type's earlier alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMs,
                    pending
                );
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMs,
                    pending
                );
            }
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain setAlarm failed type=" + safeType(type));
        }
    }

    /** Subscribes to the enabled topic and unsubscribes from the stored one; failures are only logged. */
    static void syncTopicSubscription(
        Context context, String type, boolean enabled, String topic) {
        if (context == null || !isRedRainType(type)) return;
        // A disabled config or a null or empty topic means no topic is wanted; this is compared
        // with the stored topic, and nothing happens when they agree.
        final String normalizedTopic =
            enabled && topic != null && topic.length() > 0 ? topic : null;
        final String oldTopic = loadSubscribedTopic(context, type);
        boolean same = normalizedTopic == null
            ? oldTopic == null
            : normalizedTopic.equals(oldTopic);
        if (same) return;
        final FirebaseMessaging messaging;
        try {
            messaging = FirebaseMessaging.getInstance();
        } catch (RuntimeException ignored) {
            Log.w(TAG, "redrain topic messaging unavailable type=" + safeType(type));
            return;
        }
        // Callbacks hold the application context when one exists, rather than the caller's
        // context.
        final Context stableContext =
            context.getApplicationContext() == null
                ? context : context.getApplicationContext();
        final String key = SUB_PREFIX + type;
        final String safe = safeType(type);
        // The unsubscribe and subscribe requests are both issued without waiting on each other, so
        // their callbacks may finish in either order.
        if (oldTopic != null && (normalizedTopic == null || !oldTopic.equals(normalizedTopic))) {
            try {
                messaging.unsubscribeFromTopic(oldTopic).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "redrain topic unsubscribe failed type=" + safe);
                                return;
                            }
                            try {
                                SharedPreferences prefs = prefs(stableContext);
                                // The stored key is cleared only if it still holds the old topic,
                                // so a subscribe callback that already wrote the new topic is not
                                // undone.
                                if (oldTopic.equals(prefs.getString(key, null))) {
                                    prefs.edit().remove(key).commit();
                                }
                            } catch (RuntimeException ignored) {
                            }
                            Log.i(TAG, "redrain topic unsubscribed type=" + safe);
                        }
                    });
            } catch (RuntimeException ignored) {
                Log.w(TAG, "redrain topic unsubscribe failed type=" + safe);
            }
        }
        if (normalizedTopic != null) {
            try {
                messaging.subscribeToTopic(normalizedTopic).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // On failure the stored topic stays as it was, so the next call with
                            // the same config still sees a difference and tries again.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "redrain topic subscribe failed type=" + safe);
                                return;
                            }
                            try { prefs(stableContext).edit().putString(
                                key, normalizedTopic).commit(); }
                            catch (RuntimeException ignored) {}
                            Log.i(TAG, "redrain topic subscribed type=" + safe);
                        }
                    });
            } catch (RuntimeException ignored) {
                Log.w(TAG, "redrain topic subscribe failed type=" + safe);
            }
        }
    }

    /**
     * Immutable settings for one red-rain type; expireAtMs is 0 when parseConfig found no usable
     * expiry.
     */
    static final class Config {
        final long expireAtMs;
        final boolean enabled;
        final long durationSeconds;
        final String title;
        final String body;
        final String type;
        final String rule;
        final String topic;
        /**
         * Shorthand that sets expireAtMs to 0.
         */
        Config(String type, String rule, long durationSeconds, boolean enabled,
               String title, String body, String topic) {
            this(type, rule, durationSeconds, enabled, title, body, topic, 0L);
        }

        Config(String type, String rule, long durationSeconds, boolean enabled,
               String title, String body, String topic, long expireAtMs) {
            this.expireAtMs = expireAtMs;
            this.type = type;
            this.rule = rule;
            this.durationSeconds = durationSeconds;
            this.enabled = enabled;
            this.title = title;
            this.body = body;
            this.topic = topic;
        }
    }
}
