/*
 * Keeps universal live cards in step with a persisted store of scheduled items, live entries and
 * dismissal cooldowns, always under AndroidLiveActivityManager.lock(). Each entry point (start,
 * update, end, schedule, topic open, swipe, alarm, boot) loads the store and changes it. It draws
 * or removes notifications through drawLocked and removeLocked, then finishes with
 * finishSyncLocked, which computes the next alarm and saves. Alarm wakes first check due items
 * against the server outside the lock, then lock again to apply the results before the regular
 * sync. Time comes from the corrected clock in epoch seconds and is turned back into wall time
 * only when the alarm is armed.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 범용 LocalLiveCard 관리.
 *
 *   - listUniversalCards(): 현재 표시 중인 카드 목록
 *   - startUniversalCard(JSON): 단건 아이템 직접 표시
 *   - scheduleUniversalCards(JSON 아이템 목록): 로컬 일정으로 보관 후 시각에 맞춰 표시
 *   - 모든 시각은 epoch 기준
 *
 *   - items: 관리 중인 예약 아이템
 *   - live : 화면에 표시 중인 항목
 *   - dismissed: eventId → 쿨다운 종료 시각; 쿨다운 동안 재표시 차단
 */
public final class UniversalCardManager {

    private static final String TAG = "AIO.LiveActivity";

    /** 활성 계정 해시가 없을 때 쓰는 기기 스코프 키. */
    private static final String DEVICE_SCOPE = "uc:device";

    /** removeAt 이 없는 카드의 레지스트리 레코드 보존 기간(endTime 이후). */
    private static final long NO_DISMISS_REGISTRY_TTL_MS = 86400000L;

    /** removeAt 직전 유예. 이 안의 스와이프는 사용자 dismiss 가 아닌 만료로 처리한다. */
    private static final long TIMEOUT_GRACE_SEC = 2L;

    /** FCM 토픽 수신 시 시작 전 카드라도 시작까지 남은 시간이 이 값 이내면 연다. */
    static final long TOPIC_EARLY_OPEN_SEC = 1800L;

    /** verify 실패 후 재시도 간격. */
    static final long VERIFY_RETRY_SEC = 60L;

    /** verify 실패 시각(epoch sec), 0=없음/성공. 다음 wake 계산용 런타임 상태. */
    private static long lastVerifyFailSec;

    /** 범용 카드 알림 id 시작값. 이 이상이면 범용 레코드로 본다. */
    static final int UC_NOTIFICATION_ID_BASE = 2000000;

    /** ms 로 바꿔도 오버플로가 나지 않는 최대 epoch sec. */
    private static final long MAX_CONVERTIBLE_SEC = Long.MAX_VALUE / 1000L;

    /**
     * Holds only static members and is never instantiated.
     */
    private UniversalCardManager() {}

    /**
     * Folds the stable request code into 0..999,999,999 and adds UC_NOTIFICATION_ID_BASE, so one
     * eventId always maps to the same id. For a non-negative code of 1,234,567,890 the id is
     * 234,567,890 + 2,000,000 = 236,567,890. The largest such result, 1,001,999,999, still fits in
     * an int. drawLocked and cancelNotificationLocked both use this, which is how a cancel reaches
     * the notification that was posted.
     */
    static int notificationIdFor(String eventId) {
        return LiveActivityNotificationRenderer.stableRequestCode(eventId) % 1_000_000_000
                + UC_NOTIFICATION_ID_BASE;
    }

    /**
     * Null counts as not universal. drawLocked and removeLocked check this before closing a
     * record, so they only terminate records in the universal id range.
     */
    static boolean isUniversalRecord(LiveActivityRegistry.Record record) {
        // 범용 레코드 식별 = 범용 알림 id 범위.
        return record != null && record.notificationId >= UC_NOTIFICATION_ID_BASE;
    }

    // ──────────────  계정 정리  ──────────────

    /** 계정 해제 시 범용 알람과 저장된 예약을 지운다. */
    static void onAccountClearedLocked() {
        // Cancels the alarm before clearing the stored schedule; any failure, including a missing
        // context, is logged and not rethrown.
        try {
            Context context = AndroidLiveActivityManager.contextLocked();
            UniversalCardScheduler.cancelAlarm(context);
            UniversalCardScheduler.clear(context);
        } catch (Throwable error) {
            Log.w(TAG, "universal card account clear failed");
        }
    }

    // ──────────────  부트 / 알람  ──────────────

    static void onProcessInitializeLocked() {
        // Unlike rescheduleAll and onAlarm this does not take the lock itself; it runs the same
        // sync under a different reason tag.
        try {
            syncLocked("process_initialize");
        } catch (Throwable error) {
            Log.w(TAG, "universal card initialize failed");
        }
    }

    static void rescheduleAll() {
        // Same sync as process initialisation, tagged "boot", but it takes the shared lock first.
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                syncLocked("boot");
            } catch (Throwable error) {
                Log.w(TAG, "universal card reschedule failed");
            }
        }
    }

    /** 알람 wake: 페이즈 전이 반영과 다음 wake 재설정. */
    static void onAlarm() {
        // Also runs at the end of onAlarmWithRefresh after the check results are applied, so phase
        // changes see the refreshed items.
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                syncLocked("alarm");
            } catch (Throwable error) {
                Log.w(TAG, "universal card alarm failed");
            }
        }
    }

    /**
     * 알람 wake 본체.
     *  1) 락 안에서 검증이 필요한 due 아이템 스냅샷 → 락 밖에서 네트워크 → 재락하여 반영.
     *  2) 카드 단건 검증 API 가 없으면 전체 카드 목록으로 갱신(applyRefreshLocked).
     *  3) 마지막으로 {@link #onAlarm} 으로 페이즈 전이/다음 wake 재설정.
     */
    static void onAlarmWithRefresh(final Context context) {
        // Starts empty, so a failure while taking the snapshot just skips verification and falls
        // through to the plain sync.
        List<UniversalCardItem> dueItems = new ArrayList<>();
        // Only the snapshot is taken under the lock; the network calls below run without it, so
        // other callers are not blocked for the length of the remote timeouts.
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                dueItems = dueItemsLocked();
            } catch (Throwable error) {
                Log.w(TAG, "universal card due check failed");
            }
        }
        if (!dueItems.isEmpty()) {
            // 중복 제거된 카드 id 만 호출.
            List<String> cardIds = new ArrayList<>();
            Set<String> seenCardIds = new HashSet<>();
            for (UniversalCardItem due : dueItems) {
                if (seenCardIds.add(due.cardId)) {
                    cardIds.add(due.cardId);
                }
            }
            Map<String, UniversalCardRemote.CheckOutcome> checkByCard = new LinkedHashMap<>();
            int cardIdCount = cardIds.size();
            for (int i = 0; i < cardIdCount; i++) {
                String cardId = cardIds.get(i);
                // One-element holder the remote call fills with a failure reason when it returns
                // no outcome.
                String[] failure = new String[1];
                UniversalCardRemote.CheckOutcome outcome;
                try {
                    outcome = UniversalCardRemote.fetchCheck(context, cardId,
                            UniversalCardRemote.ALARM_CONNECT_TIMEOUT_MS,
                            UniversalCardRemote.ALARM_READ_TIMEOUT_MS, failure);
                } catch (Throwable error) {
                    outcome = UniversalCardRemote.CheckOutcome.failed("fetch_failed");
                }
                // A null outcome becomes a failed outcome carrying the reason written into
                // failure, or "fetch_failed" when none was written, so applyCheckLocked never gets
                // null for a card that was checked.
                if (outcome == null) {
                    outcome = UniversalCardRemote.CheckOutcome.failed(failure[0] != null ? failure[0] : "fetch_failed");
                }
                // If any card reports the check API missing, the whole batch switches to one full
                // card-list fetch applied to all due items and the method returns; outcomes
                // already gathered for earlier cards are dropped.
                if (outcome.apiMissing) {
                    String[] fallbackFailure = new String[1];
                    Map<String, Object> cards;
                    try {
                        cards = UniversalCardRemote.fetchCards(context,
                                UniversalCardRemote.ALARM_CONNECT_TIMEOUT_MS,
                                UniversalCardRemote.ALARM_READ_TIMEOUT_MS, fallbackFailure);
                    } catch (Throwable error) {
                        fallbackFailure[0] = "fetch_failed";
                        cards = null;
                    }
                    // Locks again to apply the fallback. On success the retry marker is cleared.
                    // On failure it is stamped with the corrected now, so finishSyncLocked pulls
                    // the next wake to 60 seconds later, and every due item is kept unchanged.
                    synchronized (AndroidLiveActivityManager.lock()) {
                        try {
                            if (cards != null) {
                                log("uc.alarm_refresh", "", "", "fallback", "check_api_missing");
                                lastVerifyFailSec = 0;
                                applyRefreshLocked(cards, dueItems);
                            } else {
                                lastVerifyFailSec = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked() / 1000L;
                                for (UniversalCardItem item : dueItems) {
                                    String reason = fallbackFailure[0] != null ? fallbackFailure[0]
                                            : "fetch_failed";
                                    log("uc.alarm_refresh", item.cardId, item.eventId, "deferred",
                                            reason);
                                }
                            }
                        } catch (Throwable error) {
                            Log.w(TAG, "universal card alarm refresh failed");
                        }
                    }
                    // The fallback path still ends with the regular sync, the same as the normal
                    // path below.
                    onAlarm();
                    return;
                }
                checkByCard.put(cardId, outcome);
            }
            // Applied in a single locked pass. applyCheckLocked reloads the store, so items
            // removed or shown while the lock was released are respected.
            synchronized (AndroidLiveActivityManager.lock()) {
                try {
                    applyCheckLocked(checkByCard, dueItems);
                } catch (Throwable error) {
                    Log.w(TAG, "universal card alarm refresh failed");
                }
            }
        }
        onAlarm();
    }

    /**
     * 전체 카드 목록으로 due 아이템을 갱신한다. 서버가 자격 없음으로 돌려주면 예약에서 제거하고,
     * 발생 회차가 바뀌면 새 eventId 로 교체한다.
     */
    private static void applyRefreshLocked(Map<String, Object> cards, List<UniversalCardItem> dueItems) {
        // Reloads the store instead of trusting the snapshot. A null refreshDueItem result drops
        // the item, and an unparsable result keeps the old item. A result with the same eventId
        // replaces the item in place. A new eventId replaces it and is added only when no
        // scheduled or live item already has that id. The store is saved only when something
        // changed, and the retry marker is left to the caller.
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null) return;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        long nowSec = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked() / 1000L;
        boolean changed = false;
        for (UniversalCardItem item : dueItems) {
            int idx = indexOfItem(store.items, item.eventId);
            if (idx < 0 || store.live.containsKey(item.eventId)) continue; // 표시 중이거나 사라진 아이템은 건드리지 않음
            Map<String, Object> refreshed = UniversalCardRemote.refreshDueItem(cards, item, nowSec);
            if (refreshed == null) {
                store.items.remove(idx);
                log("uc.alarm_refresh", item.cardId, item.eventId, "skipped", "server_not_eligible");
                changed = true;
                continue;
            }
            UniversalCardItem next = UniversalCardItem.parse(refreshed);
            if (next == null) {
                log("uc.alarm_refresh", item.cardId, item.eventId, "fallback",
                        "server_item_invalid");
                continue;
            }
            if (next.eventId.equals(item.eventId)) {
                store.items.set(idx, next);
                log("uc.alarm_refresh", item.cardId, item.eventId, "accepted", "content_updated");
            } else {
                store.items.remove(idx);
                // When the server moves the card to a new occurrence, the old item is dropped and
                // the new one is appended at the end, unless that eventId is already scheduled or
                // live, so duplicates never appear.
                if (indexOfItem(store.items, next.eventId) < 0 && !store.live.containsKey(next.eventId)) {
                    store.items.add(next);
                }
                log("uc.alarm_refresh", item.cardId, next.eventId, "accepted", "occurrence_changed");
            }
            changed = true;
        }
        if (changed) UniversalCardScheduler.save(context, store);
    }

    /**
     * Linear scan by eventId that returns the first match or -1, which callers read as the item
     * being gone.
     */
    private static int indexOfItem(List<UniversalCardItem> items, String eventId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).eventId.equals(eventId)) return i;
        }
        return -1;
    }

    /** 카드별 검증 결과 적용 — due 항목만 재검증한다.
     *  허용=교체, 비허용=예약 제거, 카드 없음/조회 실패=기존 항목 유지 후 재시도. */
    private static void applyCheckLocked(Map<String, UniversalCardRemote.CheckOutcome> checkByCard,
                                          List<UniversalCardItem> dueItems) {
        // Without a context nothing is applied and the retry marker keeps its previous value.
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null) return;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        boolean changed = false;
        boolean anyFail = false;
        for (UniversalCardItem item : dueItems) {
            int idx = indexOfItem(store.items, item.eventId);
            if (idx < 0 || store.live.containsKey(item.eventId)) continue; // 표시 중이거나 사라진 아이템은 건드리지 않음
            // A null map, a card missing from the map and a failed outcome all count as failure.
            // The item stays scheduled and anyFail pulls the next wake to the retry interval.
            UniversalCardRemote.CheckOutcome outcome = checkByCard == null ? null : checkByCard.get(item.cardId);
            if (outcome == null || outcome.failed()) {
                String reason = (outcome != null && outcome.failure != null) ? outcome.failure : "fetch_failed";
                log("uc.alarm_refresh", item.cardId, item.eventId, "deferred", reason);
                anyFail = true; // 기존 항목 유지 → 다음 wake 에 재시도
                continue;
            }
            UniversalCardCheck.Result check = outcome.check;
            // A denied check removes the item; the server's reason, when present and non-empty, is
            // appended to the log reason after a colon.
            if (!check.allowed) {
                store.items.remove(idx);
                changed = true;
                String reason = (check.reason != null && check.reason.length() != 0)
                        ? "server_not_eligible:" + check.reason : "server_not_eligible";
                log("uc.alarm_refresh", item.cardId, item.eventId, "skipped", reason);
                continue;
            }
            Map<String, Object> refreshed = UniversalCardCheck.refreshDueItemFromCard(item, check.card);
            if (refreshed == null) {
                // 카드 내용이 없으면 삭제하지 않고 마지막 스냅샷을 보존한 채 재시도한다.
                anyFail = true;
                log("uc.alarm_refresh", item.cardId, item.eventId, "deferred", "card_null");
                continue;
            }
            UniversalCardItem next = UniversalCardItem.parse(refreshed);
            // An unparsable replacement keeps the old item and is not counted as a failure, so it
            // does not pull the next wake forward.
            if (next == null) {
                log("uc.alarm_refresh", item.cardId, item.eventId, "fallback", "server_item_invalid");
                continue;
            }
            if (next.eventId.equals(item.eventId)) {
                store.items.set(idx, next);
                log("uc.alarm_refresh", item.cardId, item.eventId, "accepted", "content_updated");
            } else {
                store.items.remove(idx);
                // Same occurrence swap as in applyRefreshLocked: drop the old eventId and add the
                // new one only if it is neither scheduled nor live.
                if (indexOfItem(store.items, next.eventId) < 0 && !store.live.containsKey(next.eventId)) {
                    store.items.add(next);
                }
                log("uc.alarm_refresh", item.cardId, next.eventId, "accepted", "occurrence_changed");
            }
            changed = true;
        }
        // 실패가 있으면 실패 시각을 기록해 다음 wake 를 재시도 간격으로 당긴다.
        if (anyFail) lastVerifyFailSec = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked() / 1000L;
        else lastVerifyFailSec = 0;
        if (changed) UniversalCardScheduler.save(context, store);
    }

    /** 검증 대상 = 표시되지 않았고 dismiss 되지 않은, 현재 보이는 구간의 needsVerify 항목.
     *  사용자가 끈 카드는 제외. */
    private static List<UniversalCardItem> dueItemsLocked() {
        List<UniversalCardItem> out = new ArrayList<>();
        Context context = AndroidLiveActivityManager.contextLocked();
        // Returns an empty list when universal cards cannot be maintained, so the alarm then runs
        // only the plain sync.
        if (context == null || !AndroidLiveActivityManager.canMaintainUniversalLocked()) return out;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        long nowSec = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked() / 1000L;
        for (UniversalCardItem item : store.items) {
            // Live items are not checked again and dismissed ones are in cooldown. Only items that
            // are visible now, need verification and belong to a card the user has not turned off
            // are returned.
            if (store.live.containsKey(item.eventId) || store.dismissed.containsKey(item.eventId)) continue;
            if (!item.isVisibleAt(nowSec)) continue;
            if (item.needsVerify() && !isDisabledByUser(context, item.cardId)) out.add(item);
        }
        return out;
    }

    /** 저장된 disabled 목록에 cardId가 있으면 사용자가 끈 카드. */
    public static boolean isDisabledByUser(Context context, String cardId) {
        // Any failure while reading or matching the disabled list counts as not disabled, so a
        // broken list never hides a card.
        try { return UniversalCardPlan.isCardDisabled(UniversalCardScheduler.loadDisabledCards(context), cardId); }
        catch (Throwable error) { return false; }
    }

    // ──────────────  사용자 스와이프  ──────────────

    static void onDismissed(String eventId) {
        // Handles a user swipe of the notification; any error is logged and not rethrown.
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                onDismissedLocked(eventId);
            } catch (Throwable error) {
                Log.w(TAG, "universal card dismiss failed");
            }
        }
    }

    private static void onDismissedLocked(String eventId) {
        Context context = AndroidLiveActivityManager.contextLocked();
        // Invalid ids and ids with no live entry are ignored, so swiping a card that was already
        // removed changes nothing.
        if (context == null || !UniversalCardItem.isValidEventId(eventId)) return;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        UniversalCardScheduler.LiveEntry entry = store.live.get(eventId);
        if (entry == null) return;
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        long nowSec = ms / 1000L;
        // With removeAt 1000, a swipe at 998 gives 998 + 2 >= 1000 and is treated as a timeout,
        // with no cooldown and no SWIPE event. A swipe at 997 gives 999 and counts as a user
        // dismiss. Items without removeAt (Long.MAX_VALUE) always take the user path.
        if (entry.item.removeAtSec() != Long.MAX_VALUE
                && nowSec + TIMEOUT_GRACE_SEC >= entry.item.removeAtSec()) {
            // 만료 직전의 스와이프는 사용자 dismiss 로 보지 않는다.
            removeLocked(context, store, entry, "timeout");
        } else {
            UniversalCardScheduler.recordEvent(context, "SWIPE", entry.item.cardId, eventId, nowSec);
            // The cooldown end comes from dismissedUntil. Until then startLocked, syncStoreLocked,
            // dueItemsLocked and the topic pick skip this eventId.
            store.dismissed.put(eventId, UniversalCardScheduler.dismissedUntil(entry.item, nowSec));
            removeLocked(context, store, entry, "user_swipe");
        }
        // Recomputes the alarm and saves, which persists both the removal and the cooldown.
        finishSyncLocked(context, store, ms);
    }

    // ──────────────  단건 라이브  ──────────────

    public static String startUniversalCard(String itemJson) {
        // Returns the eventId on success and an empty string on any rejection or error.
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return startLocked(itemJson); } catch (Throwable error) {
                Log.w(TAG, "universal card start failed"); return ""; }
        }
    }

    private static String startLocked(String itemJson) {
        Context context = AndroidLiveActivityManager.contextLocked();
        // Unlike scheduleLocked, starting needs full readiness up front; the rejection is logged
        // with empty ids.
        if (context == null || !AndroidLiveActivityManager.canMaintainUniversalLocked()) {
            log("uc.start", "", "", "rejected", "not_ready");
            return "";
        }
        UniversalCardItem item = UniversalCardItem.parse(itemJson);
        if (item == null) { log("uc.start", "", "", "rejected", "json"); return ""; }
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        long nowSec = ms / 1000L;
        // An item whose removeAt has already passed is refused; items without removeAt carry
        // Long.MAX_VALUE and never fail this test.
        if (nowSec >= item.removeAtSec()) {
            log("uc.start", item.content.link, item.eventId, "rejected", "expired");
            return "";
        }
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        // Expired cooldowns are pruned first, so an eventId whose cooldown has ended can be
        // started again.
        UniversalCardScheduler.pruneDismissed(store, nowSec);
        // 이미 표시 중인 eventId 는 dismissed 차단 없이 내용만 교체해 다시 그린다.
        UniversalCardScheduler.LiveEntry existing = store.live.get(item.eventId);
        if (existing == null && store.dismissed.containsKey(item.eventId)) {
            log("uc.start", item.content.link, item.eventId, "rejected", "dismissed");
            return "";
        }
        if (existing != null) {
            // The live entry is updated in place and its frameKey is cleared, so the content is
            // redrawn even when the phase is unchanged.
            existing.item = item;
            existing.frameKey = "";
            if (!drawLocked(context, store, existing, ms, "start_update")) {
                // After a failed redraw the replaced item is still saved, but no alarm is
                // recomputed and the caller gets an empty string.
                UniversalCardScheduler.save(context, store);
                return "";
            }
            finishSyncLocked(context, store, ms);
            return item.eventId;
        }
        // Entries started directly get source "start", so scheduleLocked never reclaims them as
        // stale, and they are not added to store.items.
        UniversalCardScheduler.LiveEntry entry = new UniversalCardScheduler.LiveEntry(item, "start", "", false, false);
        // The entry joins live only after a successful draw; a failed draw returns without saving
        // anything.
        if (!drawLocked(context, store, entry, ms, "start")) return "";
        store.live.put(item.eventId, entry);
        // The OPEN event is queued for drainUniversalCardEvents to hand out later.
        UniversalCardScheduler.recordEvent(context, "OPEN", item.cardId, item.eventId, nowSec);
        finishSyncLocked(context, store, ms);
        return item.eventId;
    }

    public static boolean updateUniversalCard(String eventId, String patchJson) {
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return updateLocked(eventId, patchJson); } catch (Throwable error) {
                Log.w(TAG, "universal card update failed"); return false; }
        }
    }

    private static boolean updateLocked(String eventId, String patchJson) {
        Context context = AndroidLiveActivityManager.contextLocked();
        // Only a live entry can be patched. The patch is merged onto its current item, and the
        // merged item must still be valid.
        if (context == null || !AndroidLiveActivityManager.canMaintainUniversalLocked()
                || !UniversalCardItem.isValidEventId(eventId)) return false;
        Map<String, Object> patch = UniversalCardJson.parseObject(patchJson);
        if (patch == null) { log("uc.update", "", eventId, "rejected", "json"); return false; }
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        UniversalCardScheduler.LiveEntry entry = store.live.get(eventId);
        if (entry == null) { log("uc.update", "", eventId, "rejected", "not_live"); return false; }
        UniversalCardItem merged = entry.item.merged(patch);
        if (merged == null) {
            log("uc.update", entry.item.content.link, eventId, "rejected", "merged_invalid");
            return false;
        }
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        entry.item = merged;
        entry.frameKey = "";
        // The merged item is kept and saved by finishSyncLocked even when the draw fails; only the
        // return value reports the failure.
        boolean ok = drawLocked(context, store, entry, ms, "update");
        finishSyncLocked(context, store, ms);
        return ok;
    }

    // ──────────────  로컬 일정  ──────────────

    public static boolean scheduleUniversalCards(String itemsJson) {
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return scheduleLocked(itemsJson); } catch (Throwable error) {
                Log.w(TAG, "universal card schedule failed"); return false; }
        }
    }

    private static boolean scheduleLocked(String itemsJson) {
        Context context = AndroidLiveActivityManager.contextLocked();
        // Needs only a context. Readiness is checked later, so a schedule received early is still
        // stored.
        if (context == null) return false;
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        Map<String, Object> root = UniversalCardJson.parseObject(itemsJson);
        // root is non-null whenever arr is, and the later reads of root rely on that.
        List<Object> arr = root == null ? null : UniversalCardJson.optArray(root, "items");
        if (arr == null) {
            log("uc.schedule", "", "", "rejected", "json");
            return false;
        }
        long nowSec = ms / 1000L;
        // select filters the raw array against the current time, and its result becomes the whole
        // new schedule.
        List<UniversalCardItem> enabled = UniversalCardPlan.select(arr, nowSec);
        // 함께 온 disabled 목록이 있으면 저장.
        if (root.containsKey("disabled")) {
            // The disabled list is saved only when the key is present, so a schedule without it
            // leaves the earlier list in place.
            saveDisabledLocked(UniversalCardPlan.parseDisabledCards(root.get("disabled")), "schedule");
        }
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        // An absent or zero expireAt goes to resolveExpireAt, the same default
        // expireScheduleLocked fills in.
        store.expireAtSec = UniversalCardPlan.resolveExpireAt(
                UniversalCardJson.optLong(root, "expireAt", 0L), nowSec);
        // 이전 schedule 로 표시된 항목 중 새 목록에 없는 것은 회수.
        List<String> ownedIds = new ArrayList<>();
        // Only entries opened by the schedule path are candidates for reclaiming. That means
        // source "schedule", which includes topic opens. Cards started directly are left alone.
        for (UniversalCardScheduler.LiveEntry entry : store.live.values()) {
            if ("schedule".equals(entry.source)) ownedIds.add(entry.item.eventId);
        }
        for (String staleId : UniversalCardPlan.toCollect(ownedIds, enabled)) {
            UniversalCardScheduler.LiveEntry entry = store.live.get(staleId);
            if (entry != null) removeLocked(context, store, entry, "schedule_replaced");
        }
        // 진행 중인 live 항목은 내용이 바뀌었으면 본문만 교체.
        for (UniversalCardItem item : enabled) {
            UniversalCardScheduler.LiveEntry entry = store.live.get(item.eventId);
            if (entry == null || entry.ended) continue;
            // Items are compared by their JSON form; ended entries are skipped so their final
            // frame is kept.
            if (!item.toJson().equals(entry.item.toJson())) {
                entry.item = item;
                entry.frameKey = "";   // 다음 동기화에서 다시 그림
            }
        }
        // The stored schedule is replaced as a whole, not merged; items left out disappear unless
        // they are live.
        store.items.clear();
        store.items.addAll(enabled);
        log("uc.schedule", "", "", "accepted", "items_" + enabled.size());
        // Without readiness the new schedule is saved but not drawn, and no alarm is set; a later
        // sync picks it up.
        if (!AndroidLiveActivityManager.canMaintainUniversalLocked()) {
            UniversalCardScheduler.save(context, store);
            return true;
        }
        syncStoreLocked(context, store, ms, "schedule");
        return true;
    }

    public static boolean setDisabledUniversalCards(String disabledJson) {
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                Object parsed = null;
                try {
                    // Only a RuntimeException from parsing is caught here. parsed stays null and
                    // parseDisabledCards decides how to treat it; a null list is then rejected as
                    // "json" by saveDisabledLocked.
                    parsed = UniversalCardJson.parse(disabledJson);
                } catch (RuntimeException error) {
                    // 파싱 실패는 null 로 넘겨 거부 로그로 처리한다.
                }
                return saveDisabledLocked(UniversalCardPlan.parseDisabledCards(parsed), "direct");
            } catch (Throwable error) {
                Log.w(TAG, "universal card disabled set failed");
                return false;
            }
        }
    }

    /**
     * Logs a reason such as "schedule_count_3" for three ids from a schedule call; the return
     * value is the scheduler's own save result.
     */
    private static boolean saveDisabledLocked(List<String> cardIds, String source) {
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null || cardIds == null) {
            log("uc.disabled", "", "", "rejected", context == null ? "not_initialized" : "json");
            return false;
        }
        boolean saved = UniversalCardScheduler.saveDisabledCards(context, cardIds);
        log("uc.disabled", "", "", saved ? "accepted" : "rejected", source + "_count_" + cardIds.size());
        return saved;
    }

    // ──────────────  토픽 열기  ──────────────

    public static boolean openFromTopic(String bodyJson, String topic) {
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return openFromTopicLocked(bodyJson, topic); }
            catch (Throwable error) { Log.w(TAG, "universal card topic open failed"); return false; }
        }
    }

    /** FCM 토픽 수신 시 해당 카드의 예약 아이템을 골라 표시한다. */
    private static boolean openFromTopicLocked(String bodyJson, String topic) {
        // A null topic is logged as an empty subject.
        String subject = topic == null ? "" : topic;
        String cardId = UniversalCardTopicCommand.parseCardId(bodyJson);
        // The body only has to name a card; what to show comes from the locally stored schedule.
        if (cardId == null) { log("uc.topic", "", subject, "rejected", "body_invalid"); return false; }
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null) { log("uc.topic", cardId, subject, "rejected", "not_initialized"); return false; }
        if (!AndroidLiveActivityManager.canMaintainUniversalLocked()) {
            log("uc.topic", cardId, subject, "rejected", "not_initialized");
            return false;
        }
        // A card the user turned off is refused before the store is loaded.
        if (isDisabledByUser(context, cardId)) {
            log("uc.topic", cardId, subject, "rejected", "user_disabled");
            return false;
        }
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        long nowSec = ms / 1000L;
        // Cooldowns and schedule expiry are applied first, so the pick below sees current state.
        UniversalCardScheduler.pruneDismissed(store, nowSec);
        expireScheduleLocked(store, nowSec, "fcm_topic");
        // 이미 이 카드가 표시 중이면 아무것도 하지 않는다.
        for (UniversalCardScheduler.LiveEntry entry : store.live.values()) {
            // A live entry for the same card that has not ended and whose removeAt has not passed
            // makes the call a successful no-op, so repeated topic messages never open a second
            // card.
            if (cardId.equals(entry.item.cardId) && !entry.ended && nowSec < entry.item.removeAtSec()) {
                log("uc.topic", cardId, entry.item.eventId, "ignored", "already_live");
                return true;
            }
        }
        // The pick skips live and dismissed ids and may choose an item up to TOPIC_EARLY_OPEN_SEC,
        // 30 minutes, before its start.
        UniversalCardItem item = UniversalCardPlan.pickForTopicOpen(
                store.items, store.live.keySet(), store.dismissed.keySet(),
                cardId, nowSec, TOPIC_EARLY_OPEN_SEC);
        if (item == null) { log("uc.topic", cardId, subject, "rejected", "no_item_in_window"); return false; }
        // Topic-opened entries use source "schedule", so a later schedule call can reclaim them if
        // its list leaves them out.
        UniversalCardScheduler.LiveEntry entry = new UniversalCardScheduler.LiveEntry(item, "schedule", "", false, false);
        boolean ok = drawLocked(context, store, entry, ms, "fcm_topic");
        if (ok) {
            store.live.put(item.eventId, entry);
            UniversalCardScheduler.recordEvent(context, "OPEN", item.cardId, item.eventId, nowSec);
            // An early open logs the seconds remaining; a start of 1300 at now 1000 gives
            // "opened_early_300".
            log("uc.topic", cardId, item.eventId, "accepted",
                    item.startTime > nowSec ? "opened_early_" + (item.startTime - nowSec) : "opened");
        } else {
            log("uc.topic", cardId, item.eventId, "rejected", "draw_failed");
        }
        // Runs even after a failed draw, so the alarm is still recomputed and any expiry change is
        // saved.
        finishSyncLocked(context, store, ms);
        return ok;
    }

    public static boolean endUniversalCard(String eventId, long endSec) {
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return endLocked(eventId, endSec); } catch (Throwable error) {
                Log.w(TAG, "universal card end failed"); return false; }
        }
    }

    private static boolean endLocked(String eventId, long endSec) {
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null || !UniversalCardItem.isValidEventId(eventId)) return false;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        UniversalCardScheduler.LiveEntry entry = store.live.get(eventId);
        if (entry == null) { log("uc.end", "", eventId, "rejected", "not_live"); return false; }
        long ms = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        long nowSec = ms / 1000L;
        // 명시 종료된 eventId 는 쿨다운 동안 다시 표시하지 않는다.
        store.dismissed.put(eventId, UniversalCardScheduler.dismissedUntil(entry.item, nowSec));
        // An end time at or before now removes the card at once. Otherwise the item is rebuilt
        // with withDismissAt(endSec), marked ended and redrawn. syncStoreLocked then removes it
        // once its removeAt passes.
        if (endSec <= nowSec) {
            removeLocked(context, store, entry, "end_now");
        } else {
            // 종료 시각까지 최종 프레임을 보여준 뒤 제거.
            entry.item = entry.item.withDismissAt(endSec);
            entry.ended = true;
            entry.frameKey = "";
            // The draw result is ignored; the method still reports success because the entry was
            // found.
            drawLocked(context, store, entry, ms, "end_final_phase");
        }
        finishSyncLocked(context, store, ms);
        return true;
    }

    /**
     * Reports support unconditionally on this platform.
     */
    public static boolean isUniversalCardSupported() {
        return true;
    }

    // ──────────────  조회  ──────────────

    /**
     * 표시 중인 카드 목록. registered 항목은 레지스트리 레코드가 active 일 때만 포함한다.
     */
    public static String listUniversalCards() {
        synchronized (AndroidLiveActivityManager.lock()) {
            try { return listLocked(); } catch (Throwable error) {
                Log.w(TAG, "universal card list failed"); return "[]"; }
        }
    }

    private static String listLocked() {
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null) return "[]";
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (UniversalCardScheduler.LiveEntry entry : store.live.values()) {
            // Registered entries whose registry record is no longer active are hidden. So are all
            // registered entries when the registry is unavailable, because registryActive then
            // returns false.
            if (entry.registered && !registryActive(entry.item.eventId)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("eventId", entry.item.eventId);
            row.put("cardId", entry.item.cardId);
            row.put("endTime", entry.item.endTime);
            rows.add(row);
        }
        // Rows carry eventId, cardId and endTime, in the live map's iteration order.
        return UniversalCardJson.stringify(rows);
    }

    /** 쌓인 카드 이벤트(OPEN/SWIPE 등)를 JSON 배열로 꺼내고 비운다. */
    public static String drainUniversalCardEvents() {
        synchronized (AndroidLiveActivityManager.lock()) {
            try {
                // Any exception yields "[]", so callers always receive a JSON array.
                return UniversalCardScheduler.drainEvents(AndroidLiveActivityManager.contextLocked());
            } catch (Throwable error) {
                Log.w(TAG, "universal card drain failed");
                return "[]";
            }
        }
    }

    /**
     * Every log line in this class goes through the manager's universal logger with the same five
     * fields.
     */
    private static void log(String event, String cardId, String eventId,
                            String outcome, String reason) {
        AndroidLiveActivityManager.logUniversal(event, cardId, eventId, outcome, reason);
    }

    /**
     * Does nothing when no items are scheduled. A missing expiry is filled with the default and
     * the expiry test is skipped for this call, so items can be cleared only on a later call. Live
     * entries are never touched here.
     */
    private static void expireScheduleLocked(UniversalCardScheduler.Store store, long nowSec, String reason) {
        if (store.items.isEmpty()) return;
        if (store.expireAtSec <= 0L) { // 만료 시각이 없으면 기본값으로 채운다.
            store.expireAtSec = UniversalCardPlan.resolveExpireAt(0L, nowSec);
            return;
        }
        // Once the schedule has expired, every scheduled item is dropped at once and the count is
        // logged with the caller's reason.
        if (UniversalCardPlan.isExpired(store.expireAtSec, nowSec)) {
            int count = store.items.size();
            store.items.clear();
            log("uc.schedule", "", "", "expired", "items_" + count + ":" + reason);
        }
    }

    private static void syncLocked(String reason) {
        Context context = AndroidLiveActivityManager.contextLocked();
        if (context == null) return;
        UniversalCardScheduler.Store store = UniversalCardScheduler.load(context);
        // 예약도 표시 항목도 없으면 알람을 끄고 끝낸다.
        if (store.items.isEmpty() && store.live.isEmpty()) {
            // Returns without saving, since an empty store has nothing to persist.
            UniversalCardScheduler.cancelAlarm(context);
            return;
        }
        // When not ready, the alarm is left as it was and nothing is saved.
        if (!AndroidLiveActivityManager.canMaintainUniversalLocked()) {
            log("uc.sync", "", "", "rejected", "not_initialized:" + reason);
            return;
        }
        syncStoreLocked(context, store,
                AndroidLiveActivityManager.effectiveNowMsForUniversalLocked(), reason);
    }

    /** 공통 동기화 본문: 만료 정리, 표시 항목 페이즈 갱신, 보이는 예약 항목 표시, 다음 wake 설정. */
    private static void syncStoreLocked(Context context, UniversalCardScheduler.Store store,
                                         long ms, String reason) {
        long nowSec = ms / 1000L;
        // Pruning and schedule expiry run first, so the passes below see current cooldowns and
        // items.
        UniversalCardScheduler.pruneDismissed(store, nowSec);
        expireScheduleLocked(store, nowSec, reason);
        // 1) 표시 항목: 만료→제거, 레지스트리 비활성→드롭, 프레임 변경→다시 그림.
        for (UniversalCardScheduler.LiveEntry entry : new ArrayList<>(store.live.values())) {
            if (nowSec >= entry.item.removeAtSec()) {
                removeLocked(context, store, entry, "dismiss_at");
            } else if (entry.registered && !registryActive(entry.item.eventId)) {
                // 레지스트리 레코드가 끝났으면 dismissed 등록 없이 드롭한다.
                store.live.remove(entry.item.eventId);
                cancelNotificationLocked(context, entry.item.eventId);
                log("uc.sync", entry.item.content.link, entry.item.eventId, "dropped", "registry_inactive");
            } else {
                UniversalCardContent.Frame frame = frameFor(entry, nowSec);
                // Redraws only when the computed frame key differs, so an alarm inside the same
                // phase posts nothing.
                if (!frame.key.equals(entry.frameKey)) {
                    drawLocked(context, store, entry, ms, "phase:" + reason);
                }
            }
        }
        // 2) 보이는 구간이고 아직 표시되지 않았으며 dismissed 아닌, 검증 불필요 항목 표시.
        for (UniversalCardItem item : store.items) {
            // Items that need verification are never drawn here; dueItemsLocked selects exactly
            // these for the server check on the alarm path.
            if (store.live.containsKey(item.eventId) || store.dismissed.containsKey(item.eventId)
                    || !item.isVisibleAt(nowSec) || item.needsVerify()) continue;
            UniversalCardScheduler.LiveEntry entry = new UniversalCardScheduler.LiveEntry(item, "schedule", "", false, false);
            // A failed draw is not recorded as live, so the item is tried again on the next sync.
            if (drawLocked(context, store, entry, ms, "schedule:" + reason)) {
                store.live.put(item.eventId, entry);
                UniversalCardScheduler.recordEvent(context, "OPEN", item.cardId, item.eventId, nowSec);
            }
        }
        // 3) removeAt 이 지났고 표시 중이 아닌 예약 항목 제거.
        Iterator<UniversalCardItem> iterator = store.items.iterator();
        while (iterator.hasNext()) {
            UniversalCardItem item = iterator.next();
            // Only items that are not live are dropped; a live item keeps its schedule entry.
            if (nowSec >= item.removeAtSec() && !store.live.containsKey(item.eventId)) {
                iterator.remove();
            }
        }
        finishSyncLocked(context, store, ms);
    }

    /** 모든 경로 공통 마무리: 다음 wake 계산 → 알람 설정/해제 → 저장. */
    private static void finishSyncLocked(Context context, UniversalCardScheduler.Store store, long ms) {
        long nowSec = ms / 1000L;
        Set<String> endedIds = new HashSet<>();
        // The ended ids and the items of all live entries go to nextWakeSec, so phase changes and
        // final frames of live cards still get a wake.
        for (UniversalCardScheduler.LiveEntry entry : store.live.values()) {
            if (entry.ended) endedIds.add(entry.item.eventId);
        }
        List<UniversalCardItem> phaseItems = new ArrayList<>();
        for (UniversalCardScheduler.LiveEntry entry : store.live.values()) {
            phaseItems.add(entry.item);
        }
        // verify 실패가 있었으면 실패 시각 + 재시도 간격, 아니면 1초 뒤를 재시도 wake 후보로 쓴다.
        long retryWakeSec = lastVerifyFailSec > 0 ? (lastVerifyFailSec + VERIFY_RETRY_SEC)
                : nowSec + 1;
        // dismissed 항목과 사용자가 끈 검증 대상 항목은 wake 후보에서 제외.
        Set<String> excludedEventIds = new HashSet<>(store.dismissed.keySet());
        // Disabled cards are excluded only for items that need verification; other items of a
        // disabled card still count toward wakes.
        for (UniversalCardItem item : store.items) {
            if (!item.needsVerify()) continue;
            if (isDisabledByUser(context, item.cardId)) excludedEventIds.add(item.eventId);
        }
        long nextWakeSec = UniversalCardPlan.nextWakeSec(
                store.items, excludedEventIds, phaseItems, endedIds, nowSec, retryWakeSec);
        // Long.MAX_VALUE means there is nothing to wake for, so the alarm is cancelled.
        if (nextWakeSec == Long.MAX_VALUE) {
            UniversalCardScheduler.cancelAlarm(context);
        } else {
            // Seconds above MAX_CONVERTIBLE_SEC would overflow when multiplied by 1000, so they are
            // clamped to Long.MAX_VALUE.
            long wakeMs = nextWakeSec <= MAX_CONVERTIBLE_SEC
                    ? nextWakeSec * 1000L : Long.MAX_VALUE;
            long nowWallMs = System.currentTimeMillis();
            // 보정 시각 기준 wake 를 벽시계 기준으로 옮긴다.
            UniversalCardScheduler.setAlarm(context, RedRainLocalScheduler.approachTriggerMs(
                    nowWallMs, wakeMs - (ms - nowWallMs)));
        }
        // Saves on every path, including after the alarm is cancelled.
        UniversalCardScheduler.save(context, store);
    }

    // ──────────────  드로우 / 제거  ──────────────

    private static UniversalCardContent.Frame frameFor(UniversalCardScheduler.LiveEntry entry, long nowSec) {
        // The frame depends on the item's window, the current second, the ended flag and the
        // item's vals. Its key is what syncStoreLocked compares to detect a phase change.
        UniversalCardItem item = entry.item;
        return item.content.frameAt(item.startTime, item.endTime, nowSec, entry.ended, item.vals);
    }

    private static boolean drawLocked(Context context, UniversalCardScheduler.Store store,
                                       UniversalCardScheduler.LiveEntry entry, long ms, String reason) {
        // Returns false only when not ready or when the registry, the renderer or a scope hash is
        // missing. Once those exist it returns true, even if the renderer skipped the post.
        if (!AndroidLiveActivityManager.canMaintainUniversalLocked()) {
            log("uc.show", "", entry.item.eventId, "rejected", "not_initialized");
            return false;
        }
        LiveActivityRegistry registry = AndroidLiveActivityManager.registryLocked();
        LiveActivityNotificationRenderer renderer = AndroidLiveActivityManager.rendererLocked();
        String accountScopeHash = AndroidLiveActivityManager.activeAccountHashForUniversalLocked();
        if (accountScopeHash == null && registry != null) {
            // 활성 계정 해시가 없으면 기존 범용 레코드의 스코프를 잇고, 없으면 기기 스코프를 쓴다.
            LiveActivityRegistry.Record registered = registry.get(entry.item.eventId);
            if (registered != null && registered.isActive() && isUniversalRecord(registered)) {
                accountScopeHash = registered.accountScopeHash;
            } else {
                accountScopeHash = LiveActivityRegistry.accountScopeHash(DEVICE_SCOPE);
            }
        }
        if (registry == null || renderer == null || accountScopeHash == null) return false;
        UniversalCardContent.Frame frame = frameFor(entry, ms / 1000L);
        String eventId = entry.item.eventId;
        String payloadScheme = frame.link == null ? "" : frame.link;
        // Long.MAX_VALUE means no removeAt; values that would overflow when multiplied by 1000 are
        // treated the same way.
        long removeAtMs = entry.item.removeAtSec() == Long.MAX_VALUE
                || entry.item.removeAtSec() > Long.MAX_VALUE / 1000L
                ? Long.MAX_VALUE : entry.item.removeAtSec() * 1000L;
        // Without removeAt the registry record expires one day (86,400,000 ms) after the later of
        // now and endTime. With endTime 1000 s and now 500,000 ms this gives 1,000,000 +
        // 86,400,000 = 87,400,000 ms.
        long expiresAtMs = removeAtMs == Long.MAX_VALUE
                ? Math.max(ms, entry.item.endTime * 1000L) + NO_DISMISS_REGISTRY_TTL_MS
                : removeAtMs;
        String itemJson = entry.item.toJson();
        LiveActivityRegistry.Record existing = registry.get(eventId);
        // Revisions start at 0 and rise by one per draw. The payload hash covers the revision and
        // the item JSON, so every draw gives a new hash even for unchanged content.
        long nextRevision = existing == null ? 0 : existing.lastRevision + 1;
        // Built in both branches because the renderer needs it to post; a non-scenario link is
        // recorded with "happyhour" as its scheme.
        LiveActivityRegistry.Record registration = new LiveActivityRegistry.Record(
                accountScopeHash,
                eventId,
                LiveActivityPayload.isScenario(payloadScheme)
                        ? payloadScheme : "happyhour", nextRevision,
                LiveActivityPayload.sha256(nextRevision + ":" + itemJson),
                itemJson, expiresAtMs, "active", 0L,
                LiveActivityRegistry.notificationTag(eventId), notificationIdFor(eventId));
        boolean sceneAllowed = LiveActivityPayload.isScenario(payloadScheme);
        if (sceneAllowed) {
            registry.save(registration);
            log("registry.write", payloadScheme, eventId, "written",
                    existing == null ? "uc_created" : "uc_updated");
        } else {
            // 시나리오가 아닌 링크는 레지스트리에 기록하지 않고 기존 활성 레코드를 종료한다.
            if (existing != null && existing.isActive() && isUniversalRecord(existing)) {
                // The old record is closed with its last revision and hash, stamped with the
                // current corrected time.
                registry.save(existing.asTerminal(existing.lastRevision,
                        existing.lastPayloadHash, ms));
            }
            log("uc.link", payloadScheme, eventId, "rejected", "scene_not_allowed");
        }
        // The notification is posted even when the link is refused for the registry; only
        // registration depends on the scenario check.
        LiveActivityNotificationRenderer.PostResult result = UniversalCardRenderer.post(
                context, renderer, registration, entry.item, frame, ms, removeAtMs);
        log(result.posted ? "notification.post" : "notification.skip",
                payloadScheme, eventId, "accepted", result.reason + ":" + reason);
        // registered marks entries whose display also depends on their registry record staying
        // active, which syncStoreLocked and listLocked check.
        entry.registered = sceneAllowed;
        // Storing the key just drawn lets syncStoreLocked skip redraws until the frame changes.
        entry.frameKey = frame.key;
        return true;
    }

    private static void removeLocked(Context context, UniversalCardScheduler.Store store,
                                      UniversalCardScheduler.LiveEntry entry, String reason) {
        String eventId = entry.item.eventId;
        // Removed from live first; then the registry record is closed, the notification cancelled
        // and any stored intent route for this eventId cleared.
        store.live.remove(eventId);
        LiveActivityRegistry registry = AndroidLiveActivityManager.registryLocked();
        long nowMs = AndroidLiveActivityManager.effectiveNowMsForUniversalLocked();
        LiveActivityRegistry.Record current = registry == null ? null : registry.get(eventId);
        // Only an active record in the universal id range is closed; records outside that range
        // are left as they are.
        if (current != null && current.isActive() && isUniversalRecord(current)) {
            registry.save(current.asTerminal(current.lastRevision,
                    current.lastPayloadHash, nowMs));
        }
        cancelNotificationLocked(context, eventId);
        LiveActivityIntentRouter router = AndroidLiveActivityManager.intentRouterLocked();
        if (router != null) router.clear(eventId);
        log("uc.end", entry.item.content.link, eventId, "cancel", reason);
        // dismissed 등록은 호출자가 한다.
    }

    private static void cancelNotificationLocked(Context context, String eventId) {
        LiveActivityNotificationRenderer renderer = AndroidLiveActivityManager.rendererLocked();
        if (renderer == null) return;
        // A throwaway terminal record carries the tag and id derived from eventId, the same ones
        // drawLocked posted with, so the cancel works even when no registry record exists.
        LiveActivityRegistry.Record terminal = new LiveActivityRegistry.Record("", eventId,
                "happyhour", 0, "", "", 0, "terminal",
                0, LiveActivityRegistry.notificationTag(eventId), notificationIdFor(eventId));
        renderer.cancel(context, terminal);
    }

    /**
     * A missing registry or a missing record counts as inactive.
     */
    private static boolean registryActive(String eventId) {
        LiveActivityRegistry registry = AndroidLiveActivityManager.registryLocked();
        if (registry == null) return false;
        LiveActivityRegistry.Record record = registry.get(eventId);
        return record != null && record.isActive();
    }
}
