/*
 * Persists live-activity records as JSON strings in one private SharedPreferences file, with one
 * key per activity id under the "record." prefix. The same file also holds a few sync keys that
 * other code reads and writes through preferences(). Record is an immutable snapshot: callers
 * derive a new one with withState or asTerminal and write it back with save, and every write
 * commits synchronously. Reads go through decode, which drops entries that fail to parse or carry
 * an invalid id or scenario, so all, get and the clearing methods only see validated records.
 * Terminal records stay as tombstones until clearExpiredTombstones removes them.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveActivityRegistry {
    public static final String ACTIVE_ACCOUNT_SCOPE_HASH = "active_account_scope_hash";
    public static final String ELAPSED_REALTIME_AT_SYNC_MS = "elapsed_realtime_at_sync_ms";
    public static final String PREFS_NAME = "aio_live_activity_v1";
    public static final String SERVER_NOW_AT_SYNC_MS = "server_now_at_sync_ms";
    /**
     * Record keys are "record." plus the activity id, which keeps them apart from the sync keys
     * above when all() scans the whole file.
     */
    private static final String RECORD_PREFIX = "record.";
    /**
     * Seven days in milliseconds, 604,800,000.
     */
    private static final long TOMBSTONE_RETENTION_MS = 7L * 24 * 60 * 60 * 1000;
    public static final String WALL_CLOCK_AT_SYNC_MS = "wall_clock_at_sync_ms";

    private final SharedPreferences preferences;

    /**
     * Immutable; status is compared as the strings "active" and "terminal", and any other value
     * makes both isActive and isTerminal false.
     */
    public static final class Record {
        public final String accountScopeHash;
        public final String activityId;
        public final String notificationTag;
        public final int notificationId;
        public final long expiresAtMs;
        public final String lastPayloadHash;
        public final long lastRevision;
        public final String scenario;
        public final String status;
        public final String stateJson;
        public final long terminalAtMs;

        public Record(
                String accountScopeHash,
                String activityId,
                String scenario,
                long lastRevision,
                String lastPayloadHash,
                String stateJson,
                long expiresAtMs,
                String status,
                long terminalAtMs,
                String notificationTag,
                int notificationId) {
            this.accountScopeHash = accountScopeHash;
            this.activityId = activityId;
            this.scenario = scenario;
            this.lastRevision = lastRevision;
            this.lastPayloadHash = lastPayloadHash;
            this.stateJson = stateJson;
            this.expiresAtMs = expiresAtMs;
            this.status = status;
            this.terminalAtMs = terminalAtMs;
            this.notificationTag = notificationTag;
            this.notificationId = notificationId;
        }

        /**
         * Keeps identity, status and terminal time, and replaces only state, expiry, revision and
         * payload hash.
         */
        public Record withState(String nextStateJson, long nextExpiresAtMs, long nextRevision, String nextHash) {
            return new Record(accountScopeHash, activityId, scenario, nextRevision, nextHash,
                    nextStateJson, nextExpiresAtMs, status, terminalAtMs, notificationTag, notificationId);
        }

        /**
         * The parameter shadows the field, so the new terminal time is the one passed in; state
         * and expiry carry over unchanged.
         */
        public Record asTerminal(long nextRevision, String nextHash, long terminalAtMs) {
            return new Record(accountScopeHash, activityId, scenario, nextRevision, nextHash,
                    stateJson, expiresAtMs, "terminal", terminalAtMs, notificationTag, notificationId);
        }

        public boolean isActive() {
            return "active".equals(status);
        }

        public boolean isTerminal() {
            return "terminal".equals(status);
        }
    }

    public LiveActivityRegistry(Context context) {
        this.preferences = context.getApplicationContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String accountScopeHash(String accountScope) {
        // A null scope is hashed as the empty string, so null and "" give the same hash.
        return LiveActivityPayload.sha256(accountScope == null ? "" : accountScope);
    }

    /**
     * Returns null instead of throwing: a missing required field makes getString, getLong or
     * getInt throw JSONException, which is caught below. Only stateJson and terminalAtMs are
     * optional, defaulting to "" and 0.
     */
    private static Record decode(String text) {
        try {
            JSONObject object = new JSONObject(text);
            String activityId = object.getString("activityId");
            String scenario = object.getString("scenario");
            // Checked before building the Record, so a stored entry with a bad id or unknown
            // scenario is skipped like a corrupt one.
            if (!LiveActivityPayload.isValidActivityId(activityId) || !LiveActivityPayload.isScenario(scenario)) {
                return null;
            }
            return new Record(
                object.getString("accountScopeHash"),
                activityId,
                scenario,
                object.getLong("lastRevision"),
                object.getString("lastPayloadHash"),
                object.optString("stateJson", ""),
                object.getLong("expiresAtMs"),
                object.getString("status"),
                object.optLong("terminalAtMs", 0L),
                object.getString("notificationTag"),
                object.getInt("notificationId")
            );
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Mirrors decode field for field; a null stateJson is written as "" so it reads back as the
     * same default decode uses.
     */
    private static String encode(Record record) {
        JSONObject object = new JSONObject();
        try {
            object.put("accountScopeHash", record.accountScopeHash);
            object.put("activityId", record.activityId);
            object.put("scenario", record.scenario);
            object.put("lastRevision", record.lastRevision);
            object.put("lastPayloadHash", record.lastPayloadHash);
            object.put("stateJson", record.stateJson == null ? "" : record.stateJson);
            object.put("expiresAtMs", record.expiresAtMs);
            object.put("status", record.status);
            object.put("terminalAtMs", record.terminalAtMs);
            object.put("notificationTag", record.notificationTag);
            object.put("notificationId", record.notificationId);
        } catch (JSONException ignored) {
            return "";
        }
        return object.toString();
    }

    /**
     * Each known scenario maps to its own fixed id, and anything else, null included, falls back
     * to the last one. Records with the same scenario share an id and are told apart by
     * notificationTag.
     */
    public static int notificationId(String scenario) {
        if ("happyhour".equals(scenario)) return 1003;
        if ("redrain_tue".equals(scenario)) return 1004;
        if ("redrain_thu".equals(scenario)) return 1005;
        if ("diamondbattle".equals(scenario)) return 1002;
        return 1001;
    }

    /**
     * The tag embeds the activity id, so the Android tag and id pair stays unique per activity
     * even when ids repeat within one scenario.
     */
    public static String notificationTag(String activityId) {
        return "aio_live_activity:" + activityId;
    }

    /**
     * Scans every entry in the file, silently skipping values that are not strings or do not
     * decode; the order follows the map's iteration and is unspecified.
     */
    public List<Record> all() {
        ArrayList<Record> records = new ArrayList<Record>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(RECORD_PREFIX) && entry.getValue() instanceof String) {
                Record record = decode((String) entry.getValue());
                if (record != null) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * Removes only the keys of records that decode, in one commit, and returns those records;
     * entries that fail to decode stay in the file.
     */
    public List<Record> clearAll() {
        List<Record> records = all();
        SharedPreferences.Editor editor = preferences.edit();
        for (Record record : records) {
            editor.remove(RECORD_PREFIX + record.activityId);
        }
        editor.commit();
        return records;
    }

    /**
     * A record is removed only when it is terminal, has a positive terminal time, and now is past
     * both its expiry and seven days after termination. For example, terminalAtMs 1,000 and
     * expiresAtMs 5,000 keep it until now exceeds 604,801,000. Nothing is committed when no record
     * qualifies.
     */
    public List<Record> clearExpiredTombstones(long nowMs) {
        ArrayList<Record> removed = new ArrayList<Record>();
        SharedPreferences.Editor editor = preferences.edit();
        for (Record record : all()) {
            // safeAdd keeps a very large terminal time from wrapping to a negative deadline, which
            // would delete the tombstone at once.
            long retentionUntil = safeAdd(record.terminalAtMs, TOMBSTONE_RETENTION_MS);
            if (record.isTerminal()
                && record.terminalAtMs > 0L
                && nowMs > record.expiresAtMs
                && nowMs > retentionUntil) {
                removed.add(record);
                editor.remove(RECORD_PREFIX + record.activityId);
            }
        }
        if (!removed.isEmpty()) {
            editor.commit();
        }
        return removed;
    }

    public Record get(String activityId) {
        // An invalid id returns null without touching the file, so no key is ever built from it.
        if (!LiveActivityPayload.isValidActivityId(activityId)) return null;
        String value = preferences.getString(RECORD_PREFIX + activityId, null);
        return value == null ? null : decode(value);
    }

    /**
     * Exposes the same store so callers can use the sync keys declared above; any key they write
     * that starts with "record." would be picked up by all().
     */
    public SharedPreferences preferences() {
        return preferences;
    }

    public void remove(String activityId) {
        if (LiveActivityPayload.isValidActivityId(activityId)) {
            preferences.edit().remove(RECORD_PREFIX + activityId).commit();
        }
    }

    /**
     * Overwrites any earlier record with the same activity id; the id is not validated here,
     * unlike in get and remove.
     */
    public void save(Record record) {
        preferences.edit().putString(RECORD_PREFIX + record.activityId, encode(record)).commit();
    }

    /**
     * Saturates at Long.MAX_VALUE when a positive right operand would overflow; for example,
     * safeAdd(Long.MAX_VALUE - 5, 10) returns Long.MAX_VALUE.
     */
    private static long safeAdd(long left, long right) {
        if (right > 0L && left > Long.MAX_VALUE - right) return Long.MAX_VALUE;
        return left + right;
    }
}
