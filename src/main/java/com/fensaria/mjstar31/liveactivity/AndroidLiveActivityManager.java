/*
 * Keeps the app's live activity cards (ongoing notifications backed by registry records) in step
 * across local game calls, FCM data pushes, red rain alarms and topic pushes, and launch intents.
 * Every public entry point takes the single LOCK, then builds or receives a JSON envelope and
 * passes it through applyPayloadLocked. That method checks account scope, expiry and revision
 * against the registry before it saves a record and posts or cancels the record's notification.
 * Time comes from effectiveNowLocked, which advances a server clock anchor by elapsed realtime.
 * initialize must run first, and local lifecycle calls do nothing until an account scope is
 * stored. Topic unsubscriptions are queued while LOCK is held and are flushed after it is
 * released.
 */
package com.fensaria.mjstar31.liveactivity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single authority for Android Live Activity reconciliation and static accessor.
 */
public final class AndroidLiveActivityManager {
    /**
     * Log tag shared by every decision line and every warning written here.
     */
    private static final String TAG = "AIO.LiveActivity";
    /**
     * Preference key holding the raw account scope, so that initialize can restore
     * activeAccountScope after the process restarts.
     */
    private static final String ACTIVE_ACCOUNT_SCOPE = "active_account_scope";
    /**
     * Package-visible so that other classes can read the same shared preferences file that
     * markUniversalCardVerifySupported writes to.
     */
    static final String COCOS_PREFS_NAME = "Cocos2dxPrefsFile";
    static final String KEY_UNIVERSAL_CARD_VERIFY = "UniversalCardVerifyV1";
    /**
     * Preference key storing the package lastUpdateTime for which the legacy red rain purge last
     * ran, so the purge runs once per installed update.
     */
    private static final String REDRAIN_PURGED_FOR_UPDATE = "redrain_purged_for_update_ms";

    /**
     * Single monitor guarding all static state below; methods whose names end in Locked assume
     * that the caller already holds it.
     */
    private static final Object LOCK = new Object();
    /**
     * Set by initialize and never cleared; a null value means every entry point returns early or
     * reports unsupported.
     */
    private static Context applicationContext;
    /**
     * registry, intentRouter and renderer are created together only on the first initialize, so
     * once registry is non-null the other two are non-null as well.
     */
    private static LiveActivityRegistry registry;
    private static LiveActivityIntentRouter intentRouter;
    private static LiveActivityNotificationRenderer renderer;
    /**
     * Cached raw scope that buildEnvelope copies into local payloads; the stored hash in
     * preferences, not this field, decides readiness and matching.
     */
    private static String activeAccountScope;
    /** Legacy Tue/Thu topic cleanup queued during serialized sync, executed after releasing LOCK. */
    private static final List<String> pendingRedRainTopicCleanup = new ArrayList<>();
    /**
     * Refreshed on each initialize and used only in log lines.
     */
    private static String cachedAppVersion = "unknown";

    private AndroidLiveActivityManager() {
    }

    /**
     * Returns true as soon as initialize has stored a context, even while no account scope is set.
     */
    public static boolean isSupported() {
        synchronized (LOCK) {
            return applicationContext != null;
        }
    }

    public static boolean isLocalScheduleSupported() {
        return true;
    }

    /**
     * Null contexts are ignored. Repeated calls refresh the context and the cached version, but
     * only the first call builds the registry stack, restores the scope, ends expired records and
     * reapplies red rain schedules.
     */
    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext();
            // Falls back to the supplied context when getApplicationContext returns null.
            applicationContext = appContext != null ? appContext : context;
            cachedAppVersion = resolveAppVersion();
            if (registry == null) {
                registry = new LiveActivityRegistry(applicationContext);
                intentRouter = new LiveActivityIntentRouter(registry);
                renderer = new LiveActivityNotificationRenderer();
                activeAccountScope = registry.preferences().getString(ACTIVE_ACCOUNT_SCOPE, null);
                // Expired records are ended before red rain is rescheduled, so a stale window
                // record does not count as an active duplicate.
                reconcileExpiredRecordsLocked(effectiveNowLocked(), "process_initialize");
                // When a legacy purge runs on this start, stored red rain configs are not
                // reapplied; on any other start they are reapplied so that alarms are armed again
                // after process death.
                if (!purgeLegacyRedRainOnUpdateLocked()) {
                    rescheduleAllRedRainLocked();
                }
                UniversalCardManager.onProcessInitializeLocked();
            }
        }
        // Runs after LOCK is released and touches only a separate preferences file.
        markUniversalCardVerifySupported(context);
        // Unsubscribes any topics that the purge queued, outside the lock.
        flushRedRainTopicCleanup();
    }

    /**
     * Ignores calls made before initialize, calls with an invalid scope, and calls with a negative
     * server time. Otherwise it records a fresh clock anchor: server time together with elapsed
     * realtime and wall clock sampled at this moment.
     */
    public static void setActiveAccountScope(String scope, long serverNowMs) {
        synchronized (LOCK) {
            if (applicationContext == null || registry == null || scope == null
                    || !LiveActivityPayload.isValidAccountScope(scope) || serverNowMs < 0L) {
                return;
            }
            SharedPreferences prefs = registry.preferences();
            String newHash = LiveActivityRegistry.accountScopeHash(scope);
            String currentHash = prefs.getString("active_account_scope_hash", null);
            // Records are only cleared when a different hash was stored before; a first login (no
            // stored hash) keeps existing records, and a re-sync of the same account only
            // refreshes the anchor.
            if (currentHash != null && !currentHash.equals(newHash)) {
                // Switching accounts drops the previous account's cards and clock anchor.
                cancelAndClearPersonalLocked();
                // The previous account's anchor is removed in its own synchronous commit before
                // the new values are written.
                prefs.edit()
                        .remove("server_now_at_sync_ms")
                        .remove("elapsed_realtime_at_sync_ms")
                        .remove("wall_clock_at_sync_ms")
                        .commit();
            }
            activeAccountScope = scope;
            // Both local clocks are sampled next to the server time, so that effectiveNowLocked
            // can later compare how far each has moved since this sync.
            long elapsedNow = SystemClock.elapsedRealtime();
            long wallNow = System.currentTimeMillis();
            // All five keys are written in one synchronous commit, so the anchor is read back as a
            // consistent set.
            prefs.edit()
                    .putString("active_account_scope_hash", newHash)
                    .putString(ACTIVE_ACCOUNT_SCOPE, scope)
                    .putLong("server_now_at_sync_ms", serverNowMs)
                    .putLong("elapsed_realtime_at_sync_ms", elapsedNow)
                    .putLong("wall_clock_at_sync_ms", wallNow)
                    .commit();
            // Reconciles against the new anchor, so cards already past their expiry in server time
            // end at once.
            reconcileExpiredRecordsLocked(effectiveNowLocked(), "account_sync");
            logDecision("account.sync", "", "", "accepted", "anchor_updated");
        }
    }

    /**
     * Logout path: personal cards are cancelled and removed while universal records remain. After
     * this, readyForLocalLifecycle is false until a new scope is set.
     */
    public static void clearActiveAccountScope() {
        synchronized (LOCK) {
            if (applicationContext == null || registry == null) {
                return;
            }
            cancelAndClearPersonalLocked();
            // Drop the whole clock anchor together with the account scope.
            registry.preferences().edit()
                    .remove("active_account_scope_hash")
                    .remove(ACTIVE_ACCOUNT_SCOPE)
                    .remove("server_now_at_sync_ms")
                    .remove("elapsed_realtime_at_sync_ms")
                    .remove("wall_clock_at_sync_ms")
                    .commit();
            activeAccountScope = null;
            logDecision("account.logout", "", "", "accepted", "local_cleared");
        }
    }

    /** Removes and cancels every non-universal record. */
    private static void cancelAndClearPersonalLocked() {
        if (registry == null) {
            return;
        }
        // Entries are removed outright instead of being turned into terminal tombstones, so a
        // later payload with the same id is treated as unknown.
        for (LiveActivityRegistry.Record record : registry.all()) {
            if (UniversalCardManager.isUniversalRecord(record)) {
                continue;
            }
            registry.remove(record.activityId);
            // The registry entry is removed even if the renderer or router is unset.
            if (renderer != null) {
                renderer.cancel(applicationContext, record);
            }
            if (intentRouter != null) {
                intentRouter.clear(record.activityId);
            }
        }
    }

    /**
     * Returns a new random activity id, or an empty string on any rejection: not ready, unknown
     * scenario, unparsable or invalid state, a deadline already passed, or a payload refused by
     * applyPayloadLocked.
     */
    public static String startActivity(String scenario, String stateJson) {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle() || !LiveActivityPayload.isScenario(scenario)) {
                return "";
            }
            ClockSnapshot clock = effectiveNowLocked();
            JSONObject state = parseJsonObject(stateJson);
            if (state == null || LiveActivityPayload.validateState(scenario, state) != null) {
                logDecision("local.start", scenario, "", "rejected", "state");
                return "";
            }
            long nowMs = clock.effectiveNowMs;
            // Non-deadline scenarios get one day: at effective time 1,000 ms, expiresAtMs is
            // 86,401,000. A deadline that cannot be read yields 0, which the check below rejects
            // as expired.
            long expiresAtMs = expiryForState(scenario, state, nowMs);
            if (expiresAtMs <= nowMs) {
                logDecision("local.start", scenario, "", "rejected", "expired");
                return "";
            }
            String activityId = UUID.randomUUID().toString();
            // A start always uses revision 0 and includes a deep link back to its own scenario.
            String payload = buildEnvelope(LiveActivityPayload.OP_START, scenario, activityId, 0L, nowMs, expiresAtMs, state, true);
            if (!applyPayloadLocked(payload, false)) {
                return "";
            }
            return activityId;
        }
    }

    /**
     * Targets only the first active non-universal rankmatch record that the registry yields. It is
     * a no-op when there is none, including when no account scope is set.
     */
    public static void updateActivity(String stateJson) {
        synchronized (LOCK) {
            LiveActivityRegistry.Record record = findActiveScenarioLocked("rankmatch");
            if (record != null) {
                updateActivityByIdLocked(record, stateJson);
            }
        }
    }

    /**
     * Checks for user dismissal first, so a card the user swiped away is ended locally instead of
     * being drawn again by the update.
     */
    public static void updateActivityById(String activityId, String stateJson) {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle()) {
                return;
            }
            LiveActivityRegistry.Record raw = registry.get(activityId);
            LiveActivityRegistry.Record record = dropIfDismissedLocked(raw, effectiveNowLocked(), "update_by_id");
            // Universal records are never updated or ended through the by-id paths.
            if (record == null || !record.isActive() || UniversalCardManager.isUniversalRecord(record)) {
                return;
            }
            updateActivityByIdLocked(record, stateJson);
        }
    }

    /**
     * Merges the patch into the stored state, revalidates it, and applies it as the next revision.
     */
    private static void updateActivityByIdLocked(LiveActivityRegistry.Record record, String stateJson) {
        if (record == null || !readyForLocalLifecycle()) {
            return;
        }
        ClockSnapshot clock = effectiveNowLocked();
        // The merge is shallow: stored {"a":1,"b":2} patched with {"b":3} gives {"a":1,"b":3}.
        // Nested objects are replaced, not merged.
        JSONObject state = mergeState(record.stateJson, stateJson);
        if (state == null || LiveActivityPayload.validateState(record.scenario, state) != null) {
            return;
        }
        long nowMs = clock.effectiveNowMs;
        // rankmatch keeps the expiry it started with; other scenarios recompute it from the merged
        // state, so a changed deadline moves the expiry.
        long expiresAtMs = "rankmatch".equals(record.scenario) ? record.expiresAtMs
                : expiryForState(record.scenario, state, nowMs);
        // The revision is one past the stored one (stored 4 gives 5), which clears the stale and
        // duplicate checks in applyPayloadLocked.
        String payload = buildEnvelope(LiveActivityPayload.OP_UPDATE, record.scenario, record.activityId,
                record.lastRevision + 1L, nowMs, expiresAtMs, state, true);
        applyPayloadLocked(payload, false);
    }

    /**
     * Ends only the first active non-universal rankmatch record, as updateActivity finds it.
     */
    public static void endActivity() {
        synchronized (LOCK) {
            LiveActivityRegistry.Record record = findActiveScenarioLocked("rankmatch");
            if (record != null) {
                endActivityByIdLocked(record);
            }
        }
    }

    public static void endActivityById(String activityId) {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle()) {
                return;
            }
            LiveActivityRegistry.Record record = registry.get(activityId);
            if (record == null || !record.isActive() || UniversalCardManager.isUniversalRecord(record)) {
                return;
            }
            endActivityByIdLocked(record);
        }
    }

    /**
     * The end envelope carries no state and no deep link and reuses the stored expiry. End
     * operations skip the expiry rejection in applyPayloadLocked.
     */
    private static void endActivityByIdLocked(LiveActivityRegistry.Record record) {
        ClockSnapshot clock = effectiveNowLocked();
        String payload = buildEnvelope(LiveActivityPayload.OP_END, record.scenario, record.activityId,
                record.lastRevision + 1L, clock.effectiveNowMs, record.expiresAtMs, null, false);
        applyPayloadLocked(payload, false);
    }

    /**
     * Same as the two-argument form, without a debug message id for the logs.
     */
    public static void handleFcmData(Map<String, String> data) {
        handleFcmData(data, null);
    }

    /**
     * Handles only data messages whose type is "liveactivity". The payload string goes through the
     * same pipeline as local ones with fromFcm set, which lets an update for an unknown id create
     * a card and applies the diamondbattle age check.
     */
    public static void handleFcmData(Map<String, String> data, String fcmDebugMessageId) {
        synchronized (LOCK) {
            if (data == null || !"liveactivity".equals(data.get("type"))) {
                return;
            }
            // A push can arrive in a process that has a context but no registry. initialize
            // re-enters LOCK, which Java monitors allow on the same thread.
            ensureInitializedFromServiceLocked();
            logDecision("fcm.receive", "", "", "received", "data_only", null, fcmDebugMessageId);
            String payload = data.get("payload");
            if (payload == null) {
                logDecision("fcm.receive", "", "", "rejected", "payload_missing", null, fcmDebugMessageId);
                return;
            }
            applyPayloadLocked(payload, true, fcmDebugMessageId);
        }
    }

    /**
     * Handles the push while holding the lock, then flushes any topic cleanup that the handling
     * queued, after the lock is released.
     */
    public static void handleRedRainTopic(Map<String, String> data, String fcmDebugMessageId) {
        handleRedRainTopicInLock(data, fcmDebugMessageId);
        flushRedRainTopicCleanup();
    }

    /**
     * Validates a topic push that describes one red rain window and draws it. The checks run in
     * order: kind, times, initialization, stored config, enabled flag, expiry, window length,
     * earliness, and duplicates.
     */
    private static void handleRedRainTopicInLock(Map<String, String> data, String fcmDebugMessageId) {
        synchronized (LOCK) {
            String kind = data == null ? null : data.get("kind");
            if (!RedRainLocalScheduler.isRedRainType(kind)) {
                logDecision("redrain.fcm", kind == null ? "" : kind, "", "rejected", "kind_invalid",
                        null, fcmDebugMessageId);
                return;
            }
            // parseUnixSeconds returns -1 for a missing, unparsable or negative value, and the
            // check below rejects -1.
            long startSeconds = parseUnixSeconds(data.get("startAt"));
            long endSeconds = parseUnixSeconds(data.get("endAt"));
            // Seconds must be non-negative and convertible to milliseconds without overflow.
            if (startSeconds < 0L || endSeconds < 0L
                    || startSeconds > Long.MAX_VALUE / 1000L || endSeconds > Long.MAX_VALUE / 1000L) {
                logDecision("redrain.fcm", kind, "", "rejected", "time_invalid",
                        null, fcmDebugMessageId);
                return;
            }
            ensureInitializedFromServiceLocked();
            Context store = applicationContext;
            if (store == null || registry == null) {
                logDecision("redrain.fcm", kind, "", "rejected", "not_initialized",
                        null, fcmDebugMessageId);
                return;
            }
            RedRainLocalScheduler.Config config = RedRainLocalScheduler.loadConfig(store, kind);
            // Retire an expired stored config before trusting `enabled`.
            config = unexpiredRedRainConfigLocked(config, "fcm_topic");
            if (config == null) {
                logDecision("redrain.fcm", kind, "", "rejected", "no_config",
                        null, fcmDebugMessageId);
                return;
            }
            if (!config.enabled) {
                logDecision("redrain.fcm", kind, "", "rejected", "schedule_disabled",
                        null, fcmDebugMessageId);
                return;
            }
            // Effective time is truncated to whole seconds to match the push fields.
            long nowSeconds = effectiveNowLocked().effectiveNowMs / 1000L;
            if (endSeconds <= nowSeconds) {
                logDecision("redrain.fcm", kind, "", "rejected", "expired",
                        null, fcmDebugMessageId);
                return;
            }
            // A window lasts at most four hours.
            long durationSeconds = endSeconds - startSeconds;
            if (durationSeconds <= 0L || durationSeconds > 14400L) {
                logDecision("redrain.fcm", kind, "", "rejected", "window_invalid",
                        null, fcmDebugMessageId);
                return;
            }
            // Accept at most ten minutes before the window starts.
            if (startSeconds > nowSeconds + 600L) {
                logDecision("redrain.fcm", kind, "", "rejected", "too_early",
                        null, fcmDebugMessageId);
                return;
            }
            long endAtMs = endSeconds * 1000L;
            // The id depends only on kind and end time, so the same window reached by push and by
            // alarm maps to one registry record.
            String activityId = RedRainLocalScheduler.windowKey(kind, endAtMs);
            LiveActivityRegistry.Record existing = registry.get(activityId);
            if (existing != null && existing.isActive() && kind.equals(existing.scenario)) {
                logDecision("redrain.fcm", kind, activityId, "ignored", "duplicate",
                        null, fcmDebugMessageId);
                return;
            }

            String title = data.get("title");
            String body = data.get("body");
            // The push supplies the duration; a non-empty push title or body replaces the stored
            // one, while rule and topic stay as stored.
            RedRainLocalScheduler.Config windowConfig = new RedRainLocalScheduler.Config(
                    kind, config.rule, durationSeconds, true,
                    title == null || title.length() == 0 ? config.title : title,
                    body == null || body.length() == 0 ? config.body : body,
                    config.topic);
            // Push times are seconds and are converted to milliseconds for the window; the reason
            // "fcm_topic" tags the show log.
            boolean shown = drawRedRainWindowLocked(kind,
                    new RedRainScheduleRule.Window(startSeconds * 1000L, endAtMs),
                    windowConfig, "fcm_topic");
            logDecision("redrain.fcm", kind, activityId, shown ? "accepted" : "rejected",
                    shown ? "posted" : "draw_failed", null, fcmDebugMessageId);
        }
    }

    /**
     * Only logs a rejection decided by the caller; no state changes.
     */
    public static void rejectFcmMessage(String reason, String fcmDebugMessageId) {
        synchronized (LOCK) {
            logDecision("fcm.receive", "", "", "rejected", reason, null, fcmDebugMessageId);
        }
    }

    /**
     * Called with reason deleted_messages: the only recovery step taken is local expiry
     * reconciliation.
     */
    public static void reconcileExpiredState() {
        synchronized (LOCK) {
            if (registry == null || renderer == null || intentRouter == null) {
                return;
            }
            // No full-state sync endpoint exists; only local expiry is reconciled.
            logDecision("fcm.reconciliation_required", "", "", "deferred", "no_full_sync_endpoint");
            reconcileExpiredRecordsLocked(effectiveNowLocked(), "deleted_messages");
        }
    }

    /**
     * Removes the pending deep link for this id, if any, and logs whether something was actually
     * cleared.
     */
    public static void clearPendingDeepLink(String activityId) {
        synchronized (LOCK) {
            if (intentRouter == null || activityId == null || activityId.length() == 0) {
                return;
            }
            boolean cleared = intentRouter.clear(activityId);
            logDecision("deeplink.consume", "", activityId,
                    cleared ? "consumed" : "noop",
                    cleared ? "matching_activity_id" : "activity_id_not_pending");
        }
    }

    /**
     * Ends expired records, takes the first active record for the scenario, then checks that its
     * notification is still on screen. A dismissed card is ended and reported as absent.
     */
    public static boolean hasActivity(String scenario) {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle() || !LiveActivityPayload.isScenario(scenario)) {
                return false;
            }
            ClockSnapshot clock = effectiveNowLocked();
            reconcileExpiredRecordsLocked(clock, "has_activity_query");
            LiveActivityRegistry.Record record = findActiveScenarioLocked(scenario);
            record = dropIfDismissedLocked(record, clock, "has_activity_query");
            return record != null && record.isActive();
        }
    }

    /**
     * Stricter than hasActivity: the record must also match the scenario, belong to the stored
     * account hash, and still be unexpired.
     */
    public static boolean hasActivityById(String scenario, String activityId) {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle() || !LiveActivityPayload.isScenario(scenario)
                    || !LiveActivityPayload.isValidActivityId(activityId)) {
                return false;
            }
            ClockSnapshot clock = effectiveNowLocked();
            reconcileExpiredRecordsLocked(clock, "has_activity_query");
            LiveActivityRegistry.Record record = registry.get(activityId);
            record = dropIfDismissedLocked(record, clock, "has_activity_query");
            String accountHash = activeAccountHashLocked();
            return record != null && record.isActive()
                    && scenario.equals(record.scenario)
                    && accountHash != null
                    && accountHash.equals(record.accountScopeHash)
                    && record.expiresAtMs > clock.effectiveNowMs;
        }
    }

    /** Ends an active record locally when the user has dismissed its notification. */
    private static LiveActivityRegistry.Record dropIfDismissedLocked(LiveActivityRegistry.Record record,
                                                                     ClockSnapshot clock, String reason) {
        if (record == null || !record.isActive() || isNotificationShownLocked(record)) {
            return record;
        }
        // Keeping the last revision and hash means a replay of the last payload is a no-op
        // duplicate, while any newer revision is refused as terminal_activity. No cancel is
        // issued, because the notification is already gone.
        LiveActivityRegistry.Record terminal = record.asTerminal(
                record.lastRevision, record.lastPayloadHash, clock.effectiveNowMs);
        registry.save(terminal);
        intentRouter.clear(record.activityId);
        logDecision("registry.write", record.scenario, record.activityId, "written",
                "user_dismissed:" + reason);
        return terminal;
    }

    /** Treats an unknown notification state as shown. */
    private static boolean isNotificationShownLocked(LiveActivityRegistry.Record record) {
        if (applicationContext == null || record == null) {
            return true;
        }
        // getActiveNotifications lists this app's posted notifications. A record counts as shown
        // when both the id and the tag match. A missing service, a null array or a runtime
        // exception all count as shown, so a record is never ended on an unknown state.
        try {
            NotificationManager manager = (NotificationManager) applicationContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return true;
            }
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            if (activeNotifications == null) {
                return true;
            }
            for (StatusBarNotification notification : activeNotifications) {
                if (notification != null && notification.getId() == record.notificationId
                        && TextUtils.equals(notification.getTag(), record.notificationTag)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Returns an empty string when the stack or the account scope is missing. The router filters
     * pending entries by effective time and by the stored account hash.
     */
    public static String getPendingDeepLinkJson() {
        synchronized (LOCK) {
            if (!readyForLocalLifecycle()) {
                return "";
            }
            ClockSnapshot clock = effectiveNowLocked();
            reconcileExpiredRecordsLocked(clock, "pending_read");
            // A serialization failure also yields an empty string, and only the router's last read
            // reason tells it apart from "nothing pending".
            String pending = intentRouter.getPendingJson(clock.effectiveNowMs, activeAccountHashLocked());
            if (pending.length() == 0
                    && "pending_serialize_failed".equals(intentRouter.getLastReadReason())) {
                logDecision("deeplink.pending", "", "", "rejected", "pending_serialize_failed");
            }
            return pending;
        }
    }

    /**
     * Needs only the initialized stack, not an account scope; the router itself receives the
     * account hash, which may be null.
     */
    public static void captureIntent(Intent sourceIntent) {
        synchronized (LOCK) {
            if (!canMaintainUniversalLocked()) {
                return;
            }
            ClockSnapshot clock = effectiveNowLocked();
            reconcileExpiredRecordsLocked(clock, "intent_capture");
            String decision = intentRouter.capture(sourceIntent, clock.effectiveNowMs,
                    activeAccountHashLocked());
            // Only a "queued" decision is logged as accepted, forwarded to native code and, for
            // red rain scenes, recorded as a CLICK event. The intent_action and intent_uri
            // decisions are not logged as rejections.
            if ("queued".equals(decision)) {
                Uri uri = sourceIntent.getData();
                String scene = uri == null ? "" : uri.getQueryParameter("scene");
                String id = uri == null ? "" : uri.getQueryParameter("activityId");
                logDecision("intent.capture", scene, id, "accepted", "registry_valid");
                logDecision("deeplink.queue", scene, id, "queued", "captured");
                notifyLuaDeepLinkCaptured(sourceIntent);
                if (LiveActivityPayload.isRedRainScenario(scene)) {
                    RedRainLocalScheduler.recordEvent(applicationContext, "CLICK", id);
                    logDecision("redrain.click", scene, id, "recorded", "tap");
                }
            } else if (!"intent_action".equals(decision) && !"intent_uri".equals(decision)) {
                logDecision("intent.capture", "", "", "rejected", decision);
            }
        }
    }

    /**
     * Returns the stored red rain events as JSON array text, or "[]" when there is no context or
     * when draining fails.
     */
    public static String drainRedRainEvents() {
        synchronized (LOCK) {
            try {
                return applicationContext == null ? "[]"
                        : RedRainLocalScheduler.drainEvents(applicationContext);
            } catch (Throwable t) {
                Log.w(TAG, "redrain drain failed");
                return "[]";
            }
        }
    }

    /**
     * Works in two phases: parsing, saving and scheduling happen under LOCK, and the topic
     * subscription is synced afterwards with the config and context captured inside it. Returns
     * whether the schedule was accepted; a disabled config counts as accepted.
     */
    public static boolean scheduleLocalWindows(String scenario, String configJson) {
        ScheduleOutcome result;
        Context store;
        synchronized (LOCK) {
            try {
                result = scheduleLocalWindowsLocked(scenario, configJson);
            } catch (Throwable t) {
                Log.w(TAG, "redrain schedule failed");
                return false;
            }
            // The context is captured while the lock is held, for use after it is released.
            store = applicationContext;
        }
        // Topic subscription runs outside LOCK.
        RedRainLocalScheduler.Config config = result.config;
        if (config != null && store != null) {
            try {
                RedRainLocalScheduler.syncTopicSubscription(store, config.type,
                        config.enabled, config.topic);
            } catch (Throwable t) {
                Log.w(TAG, "redrain topic sync failed");
            }
        }
        // A topic sync failure is only logged and does not change the returned result.
        return result.scheduled;
    }

    /**
     * The returned outcome carries the config for the topic sync. A null config means no
     * subscription change is made.
     */
    private static ScheduleOutcome scheduleLocalWindowsLocked(String scenario, String configJson) {
        if (applicationContext == null || registry == null) {
            return new ScheduleOutcome(false, null);
        }
        RedRainLocalScheduler.Config config = RedRainLocalScheduler.parseConfig(scenario, configJson);
        if (config == null) {
            logDecision("redrain.schedule", scenario, "", "rejected", "config");
            return new ScheduleOutcome(false, null);
        }
        // Disabling removes the stored config, cancels the alarm and ends active cards. It still
        // returns the config, so the topic sync afterwards runs with enabled false.
        if (!config.enabled) {
            RedRainLocalScheduler.removeConfig(applicationContext, scenario);
            RedRainLocalScheduler.cancelAlarm(applicationContext, scenario);
            endRedRainLocked(scenario, "schedule_disabled");
            logDecision("redrain.schedule", scenario, "", "cancelled", "disabled");
            return new ScheduleOutcome(true, config);
        }
        RedRainScheduleRule rule = RedRainScheduleRule.parse(config.rule);
        // The config is stamped with the effective sync time, and the copy returned by saveConfig
        // replaces the parsed one.
        long syncedAtMs = effectiveNowLocked().effectiveNowMs;
        config = RedRainLocalScheduler.saveConfig(applicationContext, config, syncedAtMs);
        // An unparsable rule still leaves the config stored and passes it to the topic sync, but
        // cancels any alarm and reports the schedule as not accepted.
        if (rule == null) {
            RedRainLocalScheduler.cancelAlarm(applicationContext, scenario);
            logDecision("redrain.schedule", scenario, "", "rejected", "rule_parse");
            return new ScheduleOutcome(false, config);
        }
        applyRedRainScheduleLocked(scenario, config, rule);
        return new ScheduleOutcome(true, config);
    }

    /**
     * Errors from the alarm work are only logged; queued topic cleanup is flushed once the lock is
     * released.
     */
    public static void onRedRainAlarm(String scenario) {
        synchronized (LOCK) {
            try {
                onRedRainAlarmLocked(scenario);
            } catch (Throwable t) {
                Log.w(TAG, "redrain alarm failed");
            }
        }
        flushRedRainTopicCleanup();
    }

    /**
     * Re-reads the stored config instead of trusting the alarm, so an alarm for a removed,
     * disabled or expired config does nothing.
     */
    private static void onRedRainAlarmLocked(String scenario) {
        if (applicationContext == null || registry == null) {
            return;
        }
        if (!RedRainLocalScheduler.isRedRainType(scenario)) {
            return;
        }
        RedRainLocalScheduler.Config config = RedRainLocalScheduler.loadConfig(
                applicationContext, scenario);
        config = unexpiredRedRainConfigLocked(config, "alarm");
        if (config == null || !config.enabled) {
            return;
        }
        RedRainScheduleRule rule = RedRainScheduleRule.parse(config.rule);
        if (rule == null) {
            logDecision("redrain.alarm", scenario, "", "rejected", "rule_parse");
            return;
        }
        applyRedRainScheduleLocked(scenario, config, rule);
    }

    /**
     * Records a SWIPE event for later draining when the scenario and id are valid. The registry
     * record itself is left unchanged here.
     */
    public static void onRedRainDismissed(String scenario, String activityId) {
        synchronized (LOCK) {
            try {
                if (applicationContext != null && RedRainLocalScheduler.isRedRainType(scenario)
                        && LiveActivityPayload.isValidActivityId(activityId)) {
                    RedRainLocalScheduler.recordEvent(applicationContext, "SWIPE", activityId);
                    logDecision("redrain.swipe", scenario, activityId, "recorded", "delete_intent");
                }
            } catch (Throwable t) {
                Log.w(TAG, "redrain dismiss failed");
            }
        }
    }

    public static void rescheduleAllRedRain() {
        synchronized (LOCK) {
            try {
                rescheduleAllRedRainLocked();
            } catch (Throwable t) {
                Log.w(TAG, "redrain reschedule failed");
            }
        }
        flushRedRainTopicCleanup();
    }

    /**
     * Walks every stored config: expired ones are purged, disabled ones and ones with unparsable
     * rules are skipped, and the rest are reapplied.
     */
    private static void rescheduleAllRedRainLocked() {
        if (applicationContext == null || registry == null) {
            return;
        }
        for (RedRainLocalScheduler.Config config : RedRainLocalScheduler.loadAllConfigs(applicationContext)) {
            config = unexpiredRedRainConfigLocked(config, "reschedule");
            if (config == null || !config.enabled) {
                continue;
            }
            RedRainScheduleRule rule = RedRainScheduleRule.parse(config.rule);
            if (rule == null) {
                continue;
            }
            applyRedRainScheduleLocked(config.type, config, rule);
        }
    }

    /**
     * A null reason is logged as "clear".
     */
    public static void clearLegacyRedRain(String reason) {
        synchronized (LOCK) {
            try {
                purgeAllLegacyRedRainLocked(reason == null ? "clear" : reason);
            } catch (Throwable t) {
                Log.w(TAG, "redrain legacy clear failed");
            }
        }
        flushRedRainTopicCleanup();
    }

    /**
     * Purges the legacy Tue/Thu red rain once per installed app update.
     */
    private static boolean purgeLegacyRedRainOnUpdateLocked() {
        // lastUpdateTime changes with each install or update, so a stored value equal to it means
        // the purge already ran. A failed lookup or a non-positive time returns false, and
        // initialize then reapplies schedules as usual.
        long updateTime;
        try {
            updateTime = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
        SharedPreferences prefs = registry.preferences();
        if (updateTime <= 0L || prefs.getLong(REDRAIN_PURGED_FOR_UPDATE, -1L) == updateTime) {
            return false;
        }
        purgeAllLegacyRedRainLocked("app_updated");
        // The marker is written only after the purge, synchronously.
        prefs.edit().putLong(REDRAIN_PURGED_FOR_UPDATE, updateTime).commit();
        return true;
    }

    /**
     * Returns the config when it is still valid, a freshly saved copy when it had no expiry, or
     * null after purging an expired one. Callers must use the returned value.
     */
    private static RedRainLocalScheduler.Config unexpiredRedRainConfigLocked(RedRainLocalScheduler.Config config,
                                                                             String source) {
        if (config == null) {
            return null;
        }
        long nowMs = effectiveNowLocked().effectiveNowMs;
        // A config stored without an expiry is saved again at the current time.
        if (config.expireAtMs <= 0L) {
            return RedRainLocalScheduler.saveConfig(applicationContext, config, nowMs);
        }
        // Both times are compared in whole seconds: an expireAtMs of 5,999 and a now of 5,000 both
        // reach isExpired as 5.
        if (!UniversalCardPlan.isExpired(config.expireAtMs / 1000L, nowMs / 1000L)) {
            return config;
        }
        // The purge also queues a topic unsubscription for this type.
        purgeRedRainLocked(config.type, "expired:" + source);
        return null;
    }

    private static void purgeAllLegacyRedRainLocked(String reason) {
        if (applicationContext == null || registry == null) {
            return;
        }
        // These are the only two legacy scenario names purged here.
        purgeRedRainLocked("redrain_tue", reason);
        purgeRedRainLocked("redrain_thu", reason);
    }

    private static void purgeRedRainLocked(String scenario, String reason) {
        // Whether a config existed only changes the log suffix; removal, alarm cancel and card
        // ending run either way.
        boolean hadConfig = RedRainLocalScheduler.loadConfig(applicationContext, scenario) != null;
        RedRainLocalScheduler.removeConfig(applicationContext, scenario);
        RedRainLocalScheduler.cancelAlarm(applicationContext, scenario);
        endRedRainLocked(scenario, reason);
        // A kind is queued at most once, however many purges name it before a flush.
        if (!pendingRedRainTopicCleanup.contains(scenario)) {
            pendingRedRainTopicCleanup.add(scenario);
        }
        logDecision("redrain.schedule", scenario, "", "cancelled",
                reason + (hadConfig ? "" : ":no_config"));
    }

    /**
     * Unsubscribes the topics queued by sync handlers, outside LOCK.
     */
    private static void flushRedRainTopicCleanup() {
        ArrayList<String> kinds;
        Context store;
        // The queue is copied and cleared under the lock, so each queued kind is unsubscribed by a
        // single flush even when flushes overlap.
        synchronized (LOCK) {
            if (pendingRedRainTopicCleanup.isEmpty()) {
                return;
            }
            kinds = new ArrayList<>(pendingRedRainTopicCleanup);
            pendingRedRainTopicCleanup.clear();
            store = applicationContext;
        }
        // Each kind has its own try, so one failed unsubscribe does not stop the rest.
        for (String kind : kinds) {
            try {
                RedRainLocalScheduler.syncTopicSubscription(store, kind, false, null);
            } catch (Throwable t) {
                Log.w(TAG, "redrain topic cleanup failed");
            }
        }
    }

    /**
     * Draws the window that is open now, if there is one, then arms an alarm ahead of the next
     * window start, or cancels the alarm when none follows.
     */
    private static void applyRedRainScheduleLocked(String scenario,
                                                   RedRainLocalScheduler.Config config,
                                                   RedRainScheduleRule rule) {
        ClockSnapshot clock = effectiveNowLocked();
        RedRainScheduleRule.Window current = rule.currentWindow(clock.effectiveNowMs,
                config.durationSeconds);
        if (current != null) {
            drawRedRainWindowLocked(scenario, current, config);
        }
        long next = rule.nextStartMs(clock.effectiveNowMs, config.durationSeconds);
        if (next > clock.effectiveNowMs) {
            long wallNow = System.currentTimeMillis();
            // Moves the next start from effective time to wall-clock time by removing the offset.
            // With effective now 10,000, wall now 9,000 and next 12,000, the alarm targets wall
            // time 11,000.
            long effectiveNext = next - (clock.effectiveNowMs - wallNow);
            long alarmAt = RedRainLocalScheduler.approachTriggerMs(wallNow, effectiveNext);
            RedRainLocalScheduler.setAlarm(applicationContext, scenario, alarmAt);
            logDecision("redrain.schedule", scenario, "", "scheduled", "alarm_set");
        } else {
            // With no future start, any pending alarm is cancelled so that it does not fire for a
            // schedule that has ended.
            RedRainLocalScheduler.cancelAlarm(applicationContext, scenario);
            logDecision("redrain.schedule", scenario, "", "rejected", "no_next_window");
        }
    }

    /**
     * Alarm and schedule callers log the show as alarm_window.
     */
    private static boolean drawRedRainWindowLocked(String scenario,
                                                   RedRainScheduleRule.Window window,
                                                   RedRainLocalScheduler.Config config) {
        return drawRedRainWindowLocked(scenario, window, config, "alarm_window");
    }

    /**
     * Returns true when the window card was posted or is already active. Returns false when there
     * is no account scope, the window has already ended, the built state is invalid, or
     * applyPayloadLocked refuses the payload.
     */
    private static boolean drawRedRainWindowLocked(String scenario,
                                                   RedRainScheduleRule.Window window,
                                                   RedRainLocalScheduler.Config config,
                                                   String decisionReason) {
        if (!readyForLocalLifecycle()) {
            logDecision("redrain.show", scenario, "", "rejected", "no_account_scope");
            return false;
        }
        ClockSnapshot clock = effectiveNowLocked();
        if (clock.effectiveNowMs >= window.endMs) {
            return false;
        }
        String activityId = RedRainLocalScheduler.windowKey(scenario, window.endMs);
        LiveActivityRegistry.Record existing = registry.get(activityId);
        // An active card for this window counts as shown, and it is neither posted again nor
        // recorded as a second OPEN event.
        if (existing != null && existing.isActive() && scenario.equals(existing.scenario)) {
            return true;
        }

        JSONObject state = new JSONObject();
        try {
            // Empty config text falls back to fixed default strings.
            String title = config.title != null && config.title.length() != 0
                    ? config.title : "\u514d\u8cbb\u7d05\u5305\u96e8\u958b\u59cb\u56c9";
            String body = config.body != null && config.body.length() != 0
                    ? config.body : "\u6700\u5927\u734e\u9ec3\u91d1\u5361";
            state.put("title", title);
            state.put("body", body);
            state.put("eventId", activityId);
            // Start and end times are Unix seconds.
            state.put("startTime", window.startMs / 1000L);
            state.put("endTime", window.endMs / 1000L);
            state.put("updatedAt", RedRainLocalScheduler.nowText(clock.effectiveNowMs));
        } catch (JSONException ignored) {
            return false;
        }
        if (LiveActivityPayload.validateState(scenario, state) != null) {
            logDecision("redrain.show", scenario, activityId, "rejected", "state");
            return false;
        }
        // A start with revision 0 whose expiry is the window end, so reconciliation ends the card
        // when the window closes.
        String payload = buildEnvelope(LiveActivityPayload.OP_START, scenario, activityId, 0L,
                clock.effectiveNowMs, window.endMs, state, true);
        if (!applyPayloadLocked(payload, false)) {
            return false;
        }
        // OPEN is recorded only after the payload has been applied.
        RedRainLocalScheduler.recordEvent(applicationContext, "OPEN", activityId);
        logDecision("redrain.show", scenario, activityId, "posted", decisionReason);
        return true;
    }

    /**
     * Lets package classes synchronize on the same monitor before calling the Locked accessors
     * below.
     */
    static Object lock() {
        return LOCK;
    }

    /**
     * True once initialize has built the stack; unlike readyForLocalLifecycle it does not require
     * an account scope.
     */
    static boolean canMaintainUniversalLocked() {
        return applicationContext != null && registry != null
                && intentRouter != null && renderer != null;
    }

    /**
     * The accessors below read shared state without locking, so callers must already hold LOCK.
     */
    static boolean readyForUniversalLocked() {
        return readyForLocalLifecycle();
    }

    static String activeAccountHashForUniversalLocked() {
        return activeAccountHashLocked();
    }

    static long effectiveNowMsForUniversalLocked() {
        return effectiveNowLocked().effectiveNowMs;
    }

    /**
     * Synchronizes on its own, so it can be called without holding LOCK.
     */
    static String peekActiveAccountScope() {
        synchronized (LOCK) {
            return activeAccountScope;
        }
    }

    static Context contextLocked() {
        return applicationContext;
    }

    static LiveActivityRegistry registryLocked() {
        return registry;
    }

    static LiveActivityIntentRouter intentRouterLocked() {
        return intentRouter;
    }

    static LiveActivityNotificationRenderer rendererLocked() {
        return renderer;
    }

    /**
     * Lets package classes write decision lines in the same format.
     */
    static void logUniversal(String label, String scenario, String operation,
                             String result, String reason) {
        logDecision(label, scenario, operation, result, reason);
    }

    /**
     * Returns the first active non-universal record for the scenario in registry order, or null
     * when not ready.
     */
    private static LiveActivityRegistry.Record findActiveScenarioLocked(String scenario) {
        if (!readyForLocalLifecycle()) {
            return null;
        }
        for (LiveActivityRegistry.Record record : registry.all()) {
            if (record.isActive()
                    && scenario.equals(record.scenario)
                    && !UniversalCardManager.isUniversalRecord(record)) {
                return record;
            }
        }
        return null;
    }

    private static boolean applyPayloadLocked(String payloadJson, boolean fromFcm) {
        return applyPayloadLocked(payloadJson, fromFcm, null);
    }

    /**
     * The central pipeline for local and pushed payloads. Returns true for an applied change and
     * for an exact duplicate, and false for every rejection; each outcome is logged.
     */
    private static boolean applyPayloadLocked(String payloadJson, boolean fromFcm,
                                              String fcmDebugMessageId) {
        if (applicationContext == null || registry == null || intentRouter == null || renderer == null) {
            logDecision(fromFcm ? "payload.reject" : "local.payload", "", "", "rejected",
                    "manager_not_initialized", null, fcmDebugMessageId);
            return false;
        }
        // A stored account hash is required; without one no payload is applied.
        if (activeAccountHashLocked() == null) {
            logDecision(fromFcm ? "payload.reject" : "local.payload", "", "", "rejected",
                    "active_account_scope_missing", null, fcmDebugMessageId);
            return false;
        }
        ClockSnapshot clock = effectiveNowLocked();
        // Expired records are ended first, so that the revision and terminal checks below see
        // their final state.
        reconcileExpiredRecordsLocked(clock, fromFcm ? "fcm_lifecycle" : "local_lifecycle");
        LiveActivityPayload.ParseResult parsed = LiveActivityPayload.parse(
                payloadJson, clock.effectiveNowMs, false);
        if (!parsed.isAccepted()) {
            logDecision(fromFcm ? "payload.reject" : "local.payload", "", "", "rejected",
                    parsed.reason, null, fcmDebugMessageId);
            return false;
        }
        LiveActivityPayload payload = parsed.payload;
        String activeHash = activeAccountHashLocked();
        // The payload's account scope is hashed and must equal the stored hash; cards from another
        // account are refused.
        if (activeHash == null || !activeHash.equals(LiveActivityRegistry.accountScopeHash(payload.accountScope))) {
            logDecision(fromFcm ? "payload.reject" : "local.payload",
                    payload.scenario, payload.activityId, "rejected", "account_scope", payload,
                    fcmDebugMessageId);
            return false;
        }
        // A non-end payload that is already expired is refused, but it first ends the matching
        // active record.
        if (!LiveActivityPayload.OP_END.equals(payload.operation) && payload.expiresAtMs <= clock.effectiveNowMs) {
            // An already expired payload still terminates the matching active record.
            LiveActivityRegistry.Record expiringExisting = registry.get(payload.activityId);
            // Only an equal or newer revision ends the card: with stored revision 3, an expired
            // payload with revision 2 is just rejected.
            if (expiringExisting != null && expiringExisting.isActive()
                    && payload.revision >= expiringExisting.lastRevision) {
                LiveActivityRegistry.Record terminal = expiringExisting.asTerminal(
                        payload.revision, payload.payloadHash, clock.effectiveNowMs);
                registry.save(terminal);
                logDecision("registry.write", payload.scenario, payload.activityId,
                        "written", "expired_terminal", payload, fcmDebugMessageId);
                renderer.cancel(applicationContext, expiringExisting);
                intentRouter.clear(payload.activityId);
                logDecision("notification.cancel", payload.scenario, payload.activityId,
                        "cancel", "expired", payload, fcmDebugMessageId);
            }
            logDecision("payload.reject", payload.scenario, payload.activityId, "rejected",
                    "expired", payload, fcmDebugMessageId);
            return false;
        }
        // A non-end diamond battle push sent more than ten minutes from now is rejected.
        if (fromFcm
                && "diamondbattle".equals(payload.scenario)
                && !LiveActivityPayload.OP_END.equals(payload.operation)
                && differenceExceeds(clock.effectiveNowMs, payload.sentAtMs,
                        LiveActivityPayload.FCM_TRANSPORT_MAX_AGE_MS)) {
            logDecision("payload.reject", payload.scenario, payload.activityId,
                    "rejected", "transport_too_old", payload, fcmDebugMessageId);
            return false;
        }
        logDecision(fromFcm ? "payload.accept" : "local.payload", payload.scenario,
                payload.activityId, "accepted", "validated", payload, fcmDebugMessageId);

        // Revision rules, with stored revision 5: revision 4 is stale; revision 5 with the same
        // hash is a no-op that returns true; revision 5 with another hash is a conflict; revision
        // 6 proceeds unless the record is terminal.
        LiveActivityRegistry.Record existing = registry.get(payload.activityId);
        if (existing != null) {
            if (payload.revision < existing.lastRevision) {
                logDecision("registry.write", payload.scenario, payload.activityId,
                        "ignored", "stale_revision", payload, fcmDebugMessageId);
                return false;
            }
            if (payload.revision == existing.lastRevision) {
                if (payload.payloadHash.equals(existing.lastPayloadHash)) {
                    logDecision("registry.write", payload.scenario, payload.activityId,
                            "noop", "duplicate", payload, fcmDebugMessageId);
                    return true;
                }
                logDecision("registry.write", payload.scenario, payload.activityId,
                        "rejected", "revision_conflict", payload, fcmDebugMessageId);
                return false;
            }
            if (existing.isTerminal()) {
                logDecision("registry.write", payload.scenario, payload.activityId,
                        "rejected", "terminal_activity", payload, fcmDebugMessageId);
                return false;
            }
        } else if (LiveActivityPayload.OP_UPDATE.equals(payload.operation) && !fromFcm) {
            logDecision("registry.write", payload.scenario, payload.activityId,
                    "rejected", "unknown_local_activity", payload, fcmDebugMessageId);
            return false;
        }

        // An end for an unknown id still writes a terminal tombstone with empty state. Later
        // payloads for that id are then refused until tombstone cleanup removes it.
        if (LiveActivityPayload.OP_END.equals(payload.operation)) {
            LiveActivityRegistry.Record terminal = existing != null
                    ? existing.asTerminal(payload.revision, payload.payloadHash, clock.effectiveNowMs)
                    : new LiveActivityRegistry.Record(activeHash, payload.activityId,
                    payload.scenario, payload.revision, payload.payloadHash, "",
                    payload.expiresAtMs, "terminal", clock.effectiveNowMs,
                    LiveActivityRegistry.notificationTag(payload.activityId),
                    LiveActivityRegistry.notificationId(payload.scenario));
            registry.save(terminal);
            logDecision("registry.write", payload.scenario, payload.activityId,
                    "written", "terminal", payload, fcmDebugMessageId);
            renderer.cancel(applicationContext, terminal);
            intentRouter.clear(payload.activityId);
            logDecision("notification.cancel", payload.scenario, payload.activityId,
                    "cancel", existing == null ? "end_unknown_activity" : "end", payload, fcmDebugMessageId);
            // Tombstone cleanup runs after every accepted write.
            registry.clearExpiredTombstones(clock.effectiveNowMs);
            return true;
        }

        // A start, or a pushed update that creates a card, ends every other active card of the
        // same scenario, so each scenario shows one card.
        boolean supersedesScenario = LiveActivityPayload.OP_START.equals(payload.operation)
                || (fromFcm && existing == null && LiveActivityPayload.OP_UPDATE.equals(payload.operation));
        if (supersedesScenario) {
            terminateSameScenarioLocked(payload.scenario, payload.activityId, clock.effectiveNowMs);
        }

        // The record is saved as active with the full payload state; its tag comes from the
        // activity id and its notification id from the scenario.
        LiveActivityRegistry.Record record = new LiveActivityRegistry.Record(activeHash,
                payload.activityId, payload.scenario, payload.revision, payload.payloadHash,
                payload.state.toString(), payload.expiresAtMs, "active", 0L,
                LiveActivityRegistry.notificationTag(payload.activityId),
                LiveActivityRegistry.notificationId(payload.scenario));
        registry.save(record);
        logDecision("registry.write", payload.scenario, payload.activityId,
                "written", existing == null ? "created" : "updated", payload, fcmDebugMessageId);
        // The record stays saved even if the renderer skips posting; the skip is only logged, and
        // the method still returns true.
        LiveActivityNotificationRenderer.PostResult result = renderer.post(applicationContext,
                record, payload, clock.effectiveNowMs);
        logDecision(result.posted
                        ? (existing == null ? "notification.post" : "notification.update")
                        : "notification.skip",
                payload.scenario, payload.activityId, "accepted", result.reason, payload,
                fcmDebugMessageId);
        registry.clearExpiredTombstones(clock.effectiveNowMs);
        return true;
    }

    /**
     * Ends every other active non-universal card of the scenario, keeping the card with
     * keepActivityId. Each ended card keeps its own revision and hash.
     */
    private static void terminateSameScenarioLocked(String scenario, String keepActivityId, long nowMs) {
        for (LiveActivityRegistry.Record current : registry.all()) {
            if (!current.isActive() || !scenario.equals(current.scenario)
                    || UniversalCardManager.isUniversalRecord(current)
                    || current.activityId.equals(keepActivityId)) {
                continue;
            }
            LiveActivityRegistry.Record terminal = current.asTerminal(
                    current.lastRevision, current.lastPayloadHash, nowMs);
            registry.save(terminal);
            // Superseded: cancel the old card without logging an end operation.
            renderer.cancel(applicationContext, current);
            intentRouter.clear(current.activityId);
        }
    }

    /**
     * Ends every active non-universal card of the scenario and logs each one; it quietly does
     * nothing before initialization.
     */
    private static void endRedRainLocked(String scenario, String reason) {
        if (registry == null || renderer == null || intentRouter == null) {
            return;
        }
        ClockSnapshot clock = effectiveNowLocked();
        for (LiveActivityRegistry.Record current : registry.all()) {
            if (!current.isActive() || !scenario.equals(current.scenario)
                    || UniversalCardManager.isUniversalRecord(current)) {
                continue;
            }
            LiveActivityRegistry.Record terminal = current.asTerminal(
                    current.lastRevision, current.lastPayloadHash, clock.effectiveNowMs);
            registry.save(terminal);
            renderer.cancel(applicationContext, current);
            intentRouter.clear(current.activityId);
            logDecision("redrain.end", scenario, current.activityId, "cancel", reason);
        }
    }

    /**
     * Local lifecycle needs the full stack and a stored account hash.
     */
    private static boolean readyForLocalLifecycle() {
        return applicationContext != null && registry != null && intentRouter != null
                && renderer != null && activeAccountHashLocked() != null;
    }

    /**
     * Runs initialize only when a context exists but the registry was never built.
     */
    private static void ensureInitializedFromServiceLocked() {
        Context appContext = applicationContext;
        if (appContext != null && registry == null) {
            initialize(appContext);
        }
    }

    /**
     * Reads the hash from preferences rather than from the cached scope, so it reflects the last
     * committed account state.
     */
    private static String activeAccountHashLocked() {
        if (registry == null) {
            return null;
        }
        return registry.preferences().getString("active_account_scope_hash", null);
    }

    /**
     * Deadline-driven scenarios expire at their state deadline; others one day from now.
     */
    private static long expiryForState(String scenario, JSONObject state, long nowMs) {
        long deadlineSeconds;
        try {
            if (!"diamondbattle".equals(scenario)
                    && !"happyhour".equals(scenario)
                    && !LiveActivityPayload.isRedRainScenario(scenario)) {
                // Clamps instead of overflowing when now plus one day would exceed Long.MAX_VALUE.
                if (nowMs > Long.MAX_VALUE - LiveActivityPayload.RANKMATCH_DEFAULT_TTL_MS) {
                    return Long.MAX_VALUE;
                }
                return nowMs + LiveActivityPayload.RANKMATCH_DEFAULT_TTL_MS;
            }
            deadlineSeconds = LiveActivityPayload.deadlineSeconds(scenario, state);
        } catch (JSONException ignored) {
            return 0L;
        }
        // Clamps deadlines whose conversion to milliseconds would overflow.
        if (deadlineSeconds > Long.MAX_VALUE / 1000L) {
            return Long.MAX_VALUE;
        }
        return deadlineSeconds * 1000L;
    }

    private static native boolean nativeOnDeepLinkCaptured(String scene, String activityId);

    /**
     * Forwards a queued deep link to native code, but only when both scene and activityId are
     * valid.
     */
    private static void notifyLuaDeepLinkCaptured(Intent sourceIntent) {
        Uri uri = sourceIntent == null ? null : sourceIntent.getData();
        if (uri == null) {
            return;
        }
        String scene = uri.getQueryParameter("scene");
        String activityId = uri.getQueryParameter("activityId");
        if (!LiveActivityPayload.isScenario(scene)
                || !LiveActivityPayload.isValidActivityId(activityId)) {
            return;
        }
        try {
            // True means the native side scheduled the callback; false is logged as
            // cocos_not_ready and the link stays pending.
            boolean accepted = nativeOnDeepLinkCaptured(scene, activityId);
            logDecision("deeplink.callback", scene, activityId,
                    accepted ? "scheduled" : "deferred",
                    accepted ? "cocos_callback_scheduled" : "cocos_not_ready");
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            // The captured launch stays in the pending queue.
            logDecision("deeplink.callback", scene, activityId,
                    "deferred",
                    e instanceof UnsatisfiedLinkError
                            ? "native_not_ready" : "callback_failed");
        }
    }

    /**
     * Ends every active record whose expiry is at or before the snapshot time: it saves a terminal
     * copy, cancels the notification and clears any pending deep link. Callers must ensure the
     * stack is built.
     */
    private static void reconcileExpiredRecordsLocked(ClockSnapshot clock, String reason) {
        for (LiveActivityRegistry.Record record : registry.all()) {
            if (record.isActive() && record.expiresAtMs <= clock.effectiveNowMs) {
                LiveActivityRegistry.Record terminal = record.asTerminal(
                        record.lastRevision, record.lastPayloadHash, clock.effectiveNowMs);
                registry.save(terminal);
                renderer.cancel(applicationContext, record);
                intentRouter.clear(record.activityId);
                logDecision("registry.reconcile", record.scenario, record.activityId,
                        "expired", reason);
                logDecision("notification.cancel", record.scenario, record.activityId,
                        "cancel", "expired_reconciled");
            }
        }
        registry.clearExpiredTombstones(clock.effectiveNowMs);
    }

    /**
     * Server time advanced by elapsed realtime since the last account sync. Falls back to
     * the device clock when the anchor is missing, older than a day, or when wall clock and
     * elapsed realtime have drifted apart by more than ten minutes.
     */
    private static ClockSnapshot effectiveNowLocked() {
        long wallNow = System.currentTimeMillis();
        if (registry == null) {
            return new ClockSnapshot(wallNow, "device_fallback", 0L);
        }
        SharedPreferences prefs = registry.preferences();
        // Long.MIN_VALUE marks a missing key; the server time must also be non-negative.
        long syncedServerNow = prefs.getLong("server_now_at_sync_ms", Long.MIN_VALUE);
        long syncedElapsed = prefs.getLong("elapsed_realtime_at_sync_ms", Long.MIN_VALUE);
        long syncedWallClock = prefs.getLong("wall_clock_at_sync_ms", Long.MIN_VALUE);
        long elapsedNow = SystemClock.elapsedRealtime();
        long currentWallNow = System.currentTimeMillis();
        // elapsedRealtime restarts at boot, so after a reboot the age is usually negative and the
        // device clock is used instead.
        long anchorAgeMs = elapsedNow - syncedElapsed;
        // For example, server 1,000,000 synced at elapsed 50,000 gives 1,030,000 at elapsed
        // 80,000, provided the wall clock also moved by 30,000 within 600,000 and the age stays
        // under one day.
        if (syncedServerNow >= 0L && syncedElapsed != Long.MIN_VALUE
                && syncedWallClock != Long.MIN_VALUE
                && anchorAgeMs >= 0L && anchorAgeMs <= 86400000L
                && !differenceExceeds(currentWallNow - syncedWallClock, anchorAgeMs, 600000L)
                && syncedServerNow <= Long.MAX_VALUE - anchorAgeMs) {
            return new ClockSnapshot(syncedServerNow + anchorAgeMs,
                    "game_server_anchor", anchorAgeMs);
        }
        return new ClockSnapshot(wallNow, "device_fallback", 0L);
    }

    /**
     * Tests whether the absolute difference is strictly above the limit, subtracting in the order
     * that avoids a negative result: left 5 and right 10 with limit 4 gives 5, which exceeds it.
     */
    private static boolean differenceExceeds(long left, long right, long limit) {
        if (left >= right) {
            return left - right > limit;
        }
        return right - left > limit;
    }

    /**
     * Trims whitespace and maps a null, unparsable or negative value to -1.
     */
    private static long parseUnixSeconds(String raw) {
        if (raw == null) {
            return -1L;
        }
        try {
            long value = Long.parseLong(raw.trim());
            return value < 0L ? -1L : value;
        } catch (NumberFormatException ignored) {
            return -1L;
        }
    }

    /**
     * Returns null for a null or invalid JSON string, or for one that is not an object.
     */
    private static JSONObject parseJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Shallow merge: top-level patch keys replace stored keys. A null input is treated as {}, and
     * invalid JSON returns null, which callers reject.
     */
    private static JSONObject mergeState(String currentJson, String patchJson) {
        try {
            JSONObject merged = new JSONObject(currentJson == null ? "{}" : currentJson);
            JSONObject patch = new JSONObject(patchJson == null ? "{}" : patchJson);
            Iterator<String> keys = patch.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, patch.get(key));
            }
            return merged;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Builds the schema version 1 envelope that applyPayloadLocked parses, stamping it with the
     * cached raw account scope. Returns an empty string if building fails.
     */
    private static String buildEnvelope(String operation, String scenario, String activityId,
                                        long revision, long sentAtMs, long expiresAtMs,
                                        JSONObject state, boolean includeDeepLink) {
        try {
            JSONObject root = new JSONObject();
            root.put("schemaVersion", 1);
            root.put("operation", operation);
            root.put("scenario", scenario);
            root.put("activityId", activityId);
            root.put("revision", revision);
            root.put("sentAtMs", sentAtMs);
            root.put("expiresAtMs", expiresAtMs);
            root.put("accountScope", activeAccountScope == null ? "" : activeAccountScope);
            if (state != null) {
                root.put("state", state);
            }
            if (includeDeepLink) {
                // Local payloads route back to their own scenario.
                JSONObject deepLink = new JSONObject();
                deepLink.put("scene", scenario);
                root.put("deepLink", deepLink);
            }
            return root.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

    /**
     * Keeps at most the first 12 characters.
     */
    private static String shortHash(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return value.length() <= 12 ? value : value.substring(0, 12);
    }

    /**
     * Empty or null values log as empty; others log as the first 12 characters of their SHA-256.
     */
    private static String hashForLog(String value) {
        return value == null || value.length() == 0 ? "" : shortHash(LiveActivityPayload.sha256(value));
    }

    /**
     * Replaces every character outside letters, digits and ._:/- with an underscore, so "a b=c"
     * becomes "a_b_c" and log fields stay space-separated key=value pairs.
     */
    private static String safeLogValue(String value) {
        if (value == null) {
            return "";
        }
        return value.replaceAll("[^A-Za-z0-9._:/-]", "_");
    }

    /**
     * Returns "unknown" when there is no context or the package lookup fails.
     */
    private static String resolveAppVersion() {
        Context context = applicationContext;
        if (context == null) {
            return "unknown";
        }
        try {
            return context.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    /**
     * Smaller importance values mean more foreground, so the checks run from the most visible
     * level outward; any runtime failure gives "unknown".
     */
    private static String processState() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return "foreground";
            }
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return "visible";
            }
            return "background";
        } catch (RuntimeException ignored) {
            return "unknown";
        }
    }

    /**
     * A label derived from the API level, used only in logs.
     */
    private static String rendererName() {
        if (Build.VERSION.SDK_INT >= 36) {
            return "DECORATED_CUSTOM_FALLBACK";
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "DECORATED_CUSTOM" : "LEGACY_CUSTOM";
    }

    /**
     * Gives only deep link labels a route state; every other label gets an empty string.
     */
    private static String routeStateFor(String label, String decision) {
        if ("deeplink.queue".equals(label)) {
            return "queued";
        }
        if ("deeplink.consume".equals(label)) {
            return "consumed";
        }
        if ("deeplink.callback".equals(label)) {
            return "scheduled".equals(decision) ? "callback_scheduled" : "queued";
        }
        return "";
    }

    private static void logDecision(String label, String scenario, String activityId,
                                    String result, String reason) {
        logDecision(label, scenario, activityId, result, reason, null, null);
    }

    /**
     * Writes one key=value line per decision. Identifiers appear only as short hashes, and the
     * clock fields come from a fresh effectiveNowLocked read. Callers normally hold LOCK, since
     * the line reads shared state.
     */
    private static void logDecision(String label, String scenario, String activityId,
                                    String result, String reason,
                                    LiveActivityPayload payload, String fcmDebugMessageId) {
        String idHash = activityId == null || activityId.length() == 0
                ? "" : shortHash(LiveActivityPayload.sha256(activityId));
        ClockSnapshot clock = effectiveNowLocked();
        if (scenario == null) {
            scenario = "";
        }
        // The logged tag is built from the hashed id and is not the tag stored on the record.
        String notificationTag = idHash.length() == 0
                ? "" : "aio_live_activity:" + idHash;
        int notificationId = LiveActivityPayload.isScenario(scenario)
                ? LiveActivityRegistry.notificationId(scenario) : 0;
        String state;
        // Only notification.* labels query the renderer for notification permission state; others
        // log not_checked.
        if (label != null && label.startsWith("notification.")) {
            state = renderer != null && applicationContext != null
                    ? renderer.notificationState(applicationContext) : "unavailable";
        } else {
            state = "not_checked";
        }
        String routeState = routeStateFor(label, result);
        // Identifiers are logged only as short hashes.
        Log.i(TAG, "event=" + safeLogValue(label)
                + " appVersion=" + safeLogValue(cachedAppVersion)
                + " osApi=" + Build.VERSION.SDK_INT
                + " manufacturer=" + safeLogValue(Build.MANUFACTURER)
                + " model=" + safeLogValue(Build.MODEL)
                + " processState=" + processState()
                + " accountScopeHash=" + shortHash(activeAccountHashLocked())
                + " scenario=" + safeLogValue(scenario)
                + " activityIdHash=" + idHash
                + " operation=" + (payload == null ? "" : safeLogValue(payload.operation))
                + " revision=" + (payload == null ? -1L : payload.revision)
                + " notificationTag=" + notificationTag
                + " notificationId=" + notificationId
                + " channelId=" + "aio_live_activity_v2"
                + " renderer=" + rendererName()
                + " postNotificationsState=" + state
                + " decision=" + safeLogValue(result)
                + " reason=" + safeLogValue(reason)
                + " fcmMessageIdHash=" + hashForLog(fcmDebugMessageId)
                + " clockSource=" + clock.clockSource
                + " anchorAgeElapsedMs=" + clock.anchorAgeMs
                + " effectiveNowMs=" + clock.effectiveNowMs
                + " routeState=" + routeState);
    }

    /**
     * Immutable result of effectiveNowLocked: the time, which source produced it, and the anchor
     * age (0 for the device fallback).
     */
    private static final class ClockSnapshot {
        final long effectiveNowMs;
        final String clockSource;
        final long anchorAgeMs;

        ClockSnapshot(long effectiveNowMs, String clockSource, long anchorAgeMs) {
            this.effectiveNowMs = effectiveNowMs;
            this.clockSource = clockSource;
            this.anchorAgeMs = anchorAgeMs;
        }
    }

    /**
     * Carries the schedule result out of the locked phase, with the config used for the topic sync
     * that follows.
     */
    private static final class ScheduleOutcome {
        final boolean scheduled;
        final RedRainLocalScheduler.Config config;

        ScheduleOutcome(boolean scheduled, RedRainLocalScheduler.Config config) {
            this.scheduled = scheduled;
            this.config = config;
        }
    }

    /**
     * Sets the flag only when it is not already true, writes asynchronously with apply, and
     * ignores every failure.
     */
    private static void markUniversalCardVerifySupported(Context context) {
        try {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(COCOS_PREFS_NAME, Context.MODE_PRIVATE);
            if (!prefs.getBoolean(KEY_UNIVERSAL_CARD_VERIFY, false)) {
                prefs.edit().putBoolean(KEY_UNIVERSAL_CARD_VERIFY, true).apply();
            }
        } catch (Throwable ignored) {
            // Best effort.
        }
    }

}
