/*
 * Keeps card state in app-private SharedPreferences and drives a single wake-up alarm for it. load
 * and save move a Store between memory and one preferences file: three JSON strings for items,
 * live entries and dismissals, plus a long for expiry, all committed in one edit. recordEvent
 * appends OPEN and SWIPE signals to a separate capped queue, which drainEvents returns and
 * empties. Disabled card ids are kept in a third file. setAlarm and cancelAlarm share the
 * PendingIntent built by alarmOperation, so a new alarm replaces the previous one. Every reader
 * falls back to empty values instead of throwing.
 */
package com.fensaria.mjstar31.liveactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UniversalCardScheduler {

    /**
     * load uses this as the source when a stored live entry has no "source" field.
     */
    static final String SOURCE_START = "start";
    static final String SOURCE_SCHEDULE = "schedule";
    /**
     * Sent as the "type" extra on both the alarm intent and the dismiss intent.
     */
    static final String RECEIVER_KIND = "universal_card";
    /**
     * A fixed request code together with a fixed action and extras gives every alarmOperation call
     * the same PendingIntent identity.
     */
    private static final int ALARM_REQUEST_CODE = 2201;

    private static final String PREFS_NAME = "aio_universal_card_v1";
    private static final String SETTINGS_PREFS_NAME = "aio_universal_card_settings_v1";
    private static final String KEY_ITEMS = "uc.items";
    private static final String KEY_LIVE = "uc.live";
    private static final String KEY_DISMISSED = "uc.dismissed";
    private static final String KEY_EXPIRE_AT = "uc.expireAt";
    private static final String KEY_DISABLED_CARDS = "uc.disabledCards";

    // 네이티브가 누적하는 완료 이벤트 큐 (OPEN/SWIPE), drainEvents로 읽고 비운다.
    private static final String EVENTS_PREFS_NAME = "aio_universal_card_events_v1";
    private static final String EVENTS_KEY = "uc.events";
    /**
     * When the queue already holds 100 entries, adding one more drops the oldest entry.
     */
    private static final int MAX_EVENTS = 100;

    private static final String TAG = "AIO.LiveActivity";

    private UniversalCardScheduler() {
    }

    /**
     * OPEN/SWIPE 완료 신호를 이벤트 큐에 누적한다. 큐는 최근 MAX_EVENTS개만 유지한다.
     */
    static void recordEvent(Context context, String event, String cardId, String eventId, long timeSec) {
        // A missing eventId means nothing is stored, and any event other than OPEN or SWIPE is
        // ignored.
        if (context == null || eventId == null || eventId.isEmpty()) {
            return;
        }
        if (!"OPEN".equals(event) && !"SWIPE".equals(event)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(EVENTS_PREFS_NAME, Context.MODE_PRIVATE);
            Object parsed = safeParse(prefs.getString(EVENTS_KEY, "[]"));
            List<Map<String, Object>> list = new ArrayList<>();
            // If the stored value is not a JSON array, or cannot be parsed, the queue restarts
            // empty; non-object elements are dropped.
            if (parsed instanceof List<?>) {
                for (Object item : (List<?>) parsed) {
                    if (item instanceof Map) {
                        list.add(map(item));
                    }
                }
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("e", event);
            // A null cardId is stored as an empty string so each entry always has all four keys.
            entry.put("cardId", cardId == null ? "" : cardId);
            entry.put("eventId", eventId);
            entry.put("t", timeSec);
            list.add(entry);
            // Trims from the front, so the newest entries survive; a 101-entry list loses index 0.
            while (list.size() > MAX_EVENTS) {
                list.remove(0);
            }
            // commit writes synchronously, so a drainEvents call made afterward sees this entry.
            prefs.edit().putString(EVENTS_KEY, UniversalCardJson.stringify(list)).commit();
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card record event failed kind=" + event);
        }
    }

    static void setAlarm(Context context, long triggerAtMs) {
        if (context == null || triggerAtMs <= 0) {
            return;
        }
        // The trigger is pushed to at least 30 seconds from now; a request for 10 seconds from now
        // fires at now+30s.
        long safeTriggerAtMs = Math.max(triggerAtMs,
                System.currentTimeMillis() + RedRainLocalScheduler.MIN_ALARM_DELAY_MS);
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = alarmOperation(context);
            if (alarmManager == null || alarmIntent == null) {
                return;
            }
            // On S and later the inexact setAndAllowWhileIdle is used, so delivery may come later
            // than the requested time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, safeTriggerAtMs, alarmIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, safeTriggerAtMs, alarmIntent);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card setAlarm failed");
        }
    }

    static void cancelAlarm(Context context) {
        if (context == null) {
            return;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = alarmOperation(context);
            if (alarmManager != null && alarmIntent != null) {
                // Cancel matches the same request code and intent that setAlarm registered, so it
                // removes whatever alarm is pending.
                alarmManager.cancel(alarmIntent);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card cancelAlarm failed");
        }
    }

    /**
     * Returns null if building the intent throws, and both alarm methods then do nothing.
     */
    private static PendingIntent alarmOperation(Context context) {
        try {
            Intent intent = new Intent(context, RedRainAlarmReceiver.class)
                    .setAction("com.fensaria.mjstar31.liveactivity.REDRAIN_ALARM")
                    .putExtra("type", RECEIVER_KIND);
            return PendingIntent.getBroadcast(
                    context,
                    ALARM_REQUEST_CODE,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card alarm intent failed");
            return null;
        }
    }

    /**
     * A card currently being shown; save writes its fields under "item", "source", "key", "ended"
     * and "reg".
     */
    static final class LiveEntry {
        UniversalCardItem item;
        String source;
        String frameKey;
        boolean ended;
        boolean registered;

        LiveEntry(UniversalCardItem item, String source, String frameKey, boolean ended, boolean registered) {
            this.item = item;
            this.source = source;
            this.frameKey = frameKey;
            this.ended = ended;
            this.registered = registered;
        }
    }

    /**
     * The in-memory image of the main preferences file; dismissed maps a key to an expiry in
     * seconds, and live keeps insertion order.
     */
    static final class Store {
        final List<UniversalCardItem> items = new ArrayList<>();
        final Map<String, LiveEntry> live = new LinkedHashMap<>();
        final Map<String, Long> dismissed = new LinkedHashMap<>();
        long expireAtSec;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never returns null: a null context, an unreadable value or a null parse result all give an
     * empty set.
     */
    static Set<String> loadDisabledCards(Context context) {
        Set<String> disabledCards = new HashSet<>();
        if (context == null) {
            return disabledCards;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
            Object parsed = safeParse(prefs.getString(KEY_DISABLED_CARDS, "[]"));
            List<String> cards = UniversalCardPlan.parseDisabledCards(parsed);
            if (cards != null) {
                disabledCards.addAll(cards);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card disabled list unreadable");
        }
        return disabledCards;
    }

    /**
     * Returns the result of commit, so false means the list was not written.
     */
    static boolean saveDisabledCards(Context context, List<String> cardIds) {
        if (context == null || cardIds == null) {
            return false;
        }
        try {
            return context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_DISABLED_CARDS, UniversalCardJson.stringify(new ArrayList<>(cardIds)))
                    .commit();
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card disabled list save failed");
            return false;
        }
    }

    static Store load(Context context) {
        Store store = new Store();
        if (context == null) {
            // A null context yields an empty Store with expireAtSec 0, which is the same as a
            // fresh install.
            return store;
        }
        try {
            SharedPreferences prefs = prefs(context);
            store.expireAtSec = prefs.getLong(KEY_EXPIRE_AT, 0L);

            Object parsedItems = safeParse(prefs.getString(KEY_ITEMS, "[]"));
            if (parsedItems instanceof List<?>) {
                for (Object item : (List<?>) parsedItems) {
                    if (item instanceof Map) {
                        // Items that UniversalCardItem.parse rejects are skipped, so one bad entry
                        // does not discard the rest.
                        UniversalCardItem parsed = UniversalCardItem.parse(map(item));
                        if (parsed != null) {
                            store.items.add(parsed);
                        }
                    }
                }
            }

            Map<String, Object> parsedLive = UniversalCardJson.parseObject(prefs.getString(KEY_LIVE, "{}"));
            if (parsedLive != null) {
                for (Map.Entry<String, Object> entry : parsedLive.entrySet()) {
                    if (!(entry.getValue() instanceof Map<?, ?>)) {
                        continue;
                    }
                    Map<String, Object> raw = map(entry.getValue());
                    UniversalCardItem item = UniversalCardItem.parse(UniversalCardJson.optObject(raw, "item"));
                    // A live entry is kept only when its item's eventId equals its map key,
                    // because save always keys entries by eventId.
                    if (item == null || !item.eventId.equals(entry.getKey())) {
                        continue;
                    }
                    store.live.put(item.eventId, new LiveEntry(
                            item,
                            UniversalCardJson.optString(raw, "source", SOURCE_START),
                            UniversalCardJson.optString(raw, "key", ""),
                            Boolean.TRUE.equals(raw.get("ended")),
                            Boolean.TRUE.equals(raw.get("reg"))));
                }
            }

            Map<String, Object> parsedDismissed = UniversalCardJson.parseObject(prefs.getString(KEY_DISMISSED, "{}"));
            if (parsedDismissed != null) {
                for (String key : parsedDismissed.keySet()) {
                    // A dismissal value that is not a number reads as 0, and pruneDismissed later
                    // removes it as already expired.
                    store.dismissed.put(key, UniversalCardJson.optLong(parsedDismissed, key, 0L));
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card store unreadable");
        }
        return store;
    }

    static void save(Context context, Store store) {
        if (context == null || store == null) {
            return;
        }
        try {
            List<Map<String, Object>> itemMaps = new ArrayList<>();
            for (UniversalCardItem item : store.items) {
                itemMaps.add(item.toMap());
            }
            Map<String, Object> liveMaps = new LinkedHashMap<>();
            for (LiveEntry entry : store.live.values()) {
                Map<String, Object> liveMap = new LinkedHashMap<>();
                liveMap.put("item", entry.item.toMap());
                liveMap.put("source", entry.source);
                // A null frameKey is stored as an empty string, which is also the default load
                // uses.
                liveMap.put("key", entry.frameKey == null ? "" : entry.frameKey);
                liveMap.put("ended", entry.ended);
                liveMap.put("reg", entry.registered);
                liveMaps.put(entry.item.eventId, liveMap);
            }
            Map<String, Object> dismissedMaps = new LinkedHashMap<>();
            dismissedMaps.putAll(store.dismissed);
            prefs(context).edit()
                    .putString(KEY_ITEMS, UniversalCardJson.stringify(itemMaps))
                    .putString(KEY_LIVE, UniversalCardJson.stringify(liveMaps))
                    .putString(KEY_DISMISSED, UniversalCardJson.stringify(dismissedMaps))
                    .putLong(KEY_EXPIRE_AT, store.expireAtSec)
                    .commit();
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card store save failed");
        }
    }

    static void clear(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Clears only the main store; the disabled-card settings and the event queue are kept.
            prefs(context).edit().clear().commit();
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card store clear failed");
        }
    }

    /** 네이티브가 적재한 완료 신호를 읽고 비운다. */
    static String drainEvents(Context context) {
        if (context == null) {
            return "[]";
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(EVENTS_PREFS_NAME, Context.MODE_PRIVATE);
            // The raw string is read first and the key is removed with a synchronous commit, so
            // the next recordEvent starts from an empty queue.
            String raw = prefs.getString(EVENTS_KEY, "[]");
            prefs.edit().remove(EVENTS_KEY).commit();
            Object parsed = safeParse(raw);
            // Re-serializes the parsed value, so the caller gets a JSON array string or "[]" and
            // nothing else.
            return parsed instanceof List<?> ? UniversalCardJson.stringify(parsed) : "[]";
        } catch (RuntimeException e) {
            Log.w(TAG, "universal card drain events failed");
            return "[]";
        }
    }

    /**
     * Unlike the alarm, each windowKey gets its own request code, so dismiss intents for different
     * windows do not overwrite each other; exceptions here are not caught.
     */
    static PendingIntent dismissOperation(Context context, String windowKey) {
        Intent intent = new Intent(context, RedRainAlarmReceiver.class)
                .setAction("com.fensaria.mjstar31.liveactivity.REDRAIN_DISMISSED")
                .putExtra("type", RECEIVER_KIND)
                .putExtra("windowKey", windowKey);
        return PendingIntent.getBroadcast(
                context,
                LiveActivityNotificationRenderer.stableRequestCode("uc_dismiss:" + windowKey),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Without a removal time, the dismissal lasts one day past endTime, and it always lasts at
     * least 60 seconds. With endTime 1000 and now 500 the result is 87400; with removeAtSec 520
     * and now 500 it is 560.
     */
    static long dismissedUntil(UniversalCardItem item, long nowSec) {
        long until = item.removeAtSec() == Long.MAX_VALUE
                ? item.endTime + 86400L
                : item.removeAtSec();
        return Math.max(until, nowSec + 60L);
    }

    /**
     * Removes null entries and entries whose expiry is at or before nowSec; it changes only the
     * Store in memory, and save must be called to persist the change.
     */
    static void pruneDismissed(Store store, long nowSec) {
        Iterator<Map.Entry<String, Long>> iterator = store.dismissed.entrySet().iterator();
        while (iterator.hasNext()) {
            Long until = iterator.next().getValue();
            if (until == null || until <= nowSec) {
                iterator.remove();
            }
        }
    }

    /**
     * Turns a parse exception into null; every caller then treats a non-List or null value as
     * empty.
     */
    private static Object safeParse(String json) {
        try {
            return UniversalCardJson.parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }
}
