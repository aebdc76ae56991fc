/*
 * Filters incoming VIEW intents by scheme, host and query parameters, checks each against the
 * live-activity registry and the caller's account, and keeps a small FIFO of pending activity
 * links. capture adds or replaces entries, getPendingJson reports the head as JSON without
 * removing it, and the clear methods are the only way to advance or empty the queue. Every public
 * method is synchronized on the router, so the queue and lastReadReason change together. Both
 * capture and getPendingJson return status codes instead of throwing.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveActivityIntentRouter {
    public static final String URI_SCHEME = "igsappgameid501306812";
    public static final String URI_HOST = "billing";
    /**
     * capture evicts from the head until there is room, so with 4 items queued a fifth drops the
     * oldest before being appended.
     */
    public static final int MAX_PENDING = 4;

    private final LiveActivityRegistry registry;
    private final LinkedList<PendingItem> pending = new LinkedList<>();
    /**
     * Only getPendingJson writes this, so callers can learn why it returned an empty string; it
     * reads pending_empty before any read has happened.
     */
    private String lastReadReason = "pending_empty";

    public LiveActivityIntentRouter(LiveActivityRegistry registry) {
        this.registry = registry;
    }

    /**
     * Checks run in a fixed order and the first failure names the returned code; only "queued"
     * means an item was added.
     */
    public synchronized String capture(
            Intent intent, long nowMs, String accountScopeHash) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "intent_action";
        }
        Uri uri = intent.getData();
        if (uri == null
                || !URI_SCHEME.equals(uri.getScheme())
                || !URI_HOST.equals(uri.getHost())) {
            return "intent_uri";
        }
        try {
            String type = uri.getQueryParameter("type");
            String scene = uri.getQueryParameter("scene");
            String activityId = uri.getQueryParameter("activityId");
            if (!"liveactivity".equals(type)
                    || !LiveActivityPayload.isScenario(scene)
                    || !LiveActivityPayload.isValidActivityId(activityId)) {
                return "intent_query";
            }
            // The registry entry must exist, be active, match the URI scene, and belong to this
            // account or be universal.
            LiveActivityRegistry.Record record = registry.get(activityId);
            if (record == null
                    || !record.isActive()
                    || !scene.equals(record.scenario)
                    || !accountMatches(record, accountScopeHash)) {
                return "intent_registry";
            }
            if (record.expiresAtMs <= nowMs) return "intent_expired";
            PendingItem item = new PendingItem(
                    scene, activityId, record.lastRevision, record.expiresAtMs);
            // Keeps at most one entry per activityId: if rev 3 is queued, a new rev 3 returns
            // intent_duplicate, while rev 5 removes the old entry and is appended at the tail.
            Iterator<PendingItem> it = pending.iterator();
            while (it.hasNext()) {
                PendingItem old = it.next();
                if (!old.activityId.equals(activityId)) continue;
                if (item.revision <= old.revision) return "intent_duplicate";
                it.remove();
                break;
            }
            // Runs after any same-id removal, so a replacement does not evict an unrelated item.
            while (pending.size() >= MAX_PENDING) {
                pending.removeFirst();
            }
            pending.addLast(item);
            return "queued";
        } catch (UnsupportedOperationException e) {
            return "intent_query";
        }
    }

    public synchronized String getPendingJson(long nowMs, String accountScopeHash) {
        if (pending.isEmpty()) {
            lastReadReason = "pending_empty";
            return "";
        }
        PendingItem item = pending.peekFirst();
        LiveActivityRegistry.Record record = registry.get(item.activityId);
        // An invalid head is left queued, so later reads keep failing until a caller clears it.
        if (record == null
                || !record.isActive()
                || !item.scene.equals(record.scenario)
                || !accountMatches(record, accountScopeHash)
                || record.expiresAtMs <= nowMs) {
            lastReadReason = "pending_invalid";
            return "";
        }
        if (record.lastRevision < item.revision) {
            lastReadReason = "pending_revision_ahead";
            return "";
        }
        // A newer registry revision refreshes the head in place: item rev 2 with registry rev 4 is
        // stored and emitted as rev 4, keeping its queue position.
        if (record.lastRevision > item.revision) {
            item = new PendingItem(
                    item.scene, item.activityId,
                    record.lastRevision, record.expiresAtMs);
            pending.removeFirst();
            pending.addFirst(item);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("schemaVersion", LiveActivityPayload.SCHEMA_VERSION);
            json.put("scene", item.scene);
            json.put("activityId", item.activityId);
            json.put("revision", item.revision);
            json.put("expiresAtMs", item.expiresAtMs);
            lastReadReason = "pending_ready";
            return json.toString();
        } catch (JSONException e) {
            lastReadReason = "pending_serialize_failed";
            return "";
        }
    }

    /**
     * Removes only the first match, which is enough because capture keeps one entry per id.
     */
    public synchronized boolean clear(String activityId) {
        if (activityId == null || activityId.length() == 0) return false;
        Iterator<PendingItem> it = pending.iterator();
        while (it.hasNext()) {
            if (activityId.equals(it.next().activityId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized void clearAll() {
        pending.clear();
    }

    /**
     * Drops the head whatever its scene or validity.
     */
    public synchronized boolean clearHeadForLegacyScene() {
        if (pending.isEmpty()) return false;
        pending.removeFirst();
        return true;
    }

    public synchronized String getLastReadReason() { return lastReadReason; }

    /**
     * Returns a new list in queue order, so changing it does not touch the queue.
     */
    public synchronized List<String> snapshotActivityIds() {
        List<String> ids = new LinkedList<>();
        for (PendingItem item : pending) ids.add(item.activityId);
        return ids;
    }

    /**
     * Universal records match any account, including a null hash; otherwise a null hash never
     * matches.
     */
    private static boolean accountMatches(
            LiveActivityRegistry.Record record, String accountScopeHash) {
        return UniversalCardManager.isUniversalRecord(record)
                || (accountScopeHash != null
                        && accountScopeHash.equals(record.accountScopeHash));
    }

    /**
     * Immutable; revision or expiry changes are made by replacing the item in the queue.
     */
    private static final class PendingItem {
        final String scene;
        final String activityId;
        final long revision;
        final long expiresAtMs;

        PendingItem(String scene, String activityId, long revision, long expiresAtMs) {
            this.scene = scene;
            this.activityId = activityId;
            this.revision = revision;
            this.expiresAtMs = expiresAtMs;
        }
    }
}
