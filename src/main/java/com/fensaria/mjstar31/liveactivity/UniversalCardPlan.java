/*
 * The scheduling rules of the universal cards, as pure functions over items and epoch seconds.
 * select turns a received item array into the new schedule, parseDisabledCards and isCardDisabled
 * read the user's opt-out list, resolveExpireAt and isExpired give a schedule (or a red-rain
 * config) its lifetime, toCollect names the schedule-owned live cards a new schedule drops,
 * pickForTopicOpen chooses the item a topic command opens, and nextWakeSec the next alarm.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UniversalCardPlan {

    /** Lifetime of a schedule (or config) received without an expireAt: seven days. */
    static final long DEFAULT_EXPIRE_SEC = 7L * 86400L;

    private UniversalCardPlan() {
    }

    /**
     * The valid items of the array whose removal time is still ahead, in array order; a repeated
     * eventId keeps its first item.
     */
    @SuppressWarnings("unchecked")
    static List<UniversalCardItem> select(List<Object> arr, long nowSec) {
        List<UniversalCardItem> out = new ArrayList<UniversalCardItem>();
        Set<String> seen = new HashSet<String>();
        if (arr == null) {
            return out;
        }
        for (Object raw : arr) {
            if (!(raw instanceof Map)) continue;
            UniversalCardItem item = UniversalCardItem.parse((Map<String, Object>) raw);
            if (item == null || nowSec >= item.removeAtSec()) continue;
            if (seen.add(item.eventId)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The non-empty string ids of a JSON array, without repeats; null when it is not an array. */
    static List<String> parseDisabledCards(Object parsed) {
        if (!(parsed instanceof List)) {
            return null;
        }
        Set<String> ids = new LinkedHashSet<String>();
        for (Object value : (List<?>) parsed) {
            if (value instanceof String && ((String) value).length() > 0) {
                ids.add((String) value);
            }
        }
        return new ArrayList<String>(ids);
    }

    static boolean isCardDisabled(Set<String> disabledCards, String cardId) {
        return disabledCards != null && cardId != null && cardId.length() > 0
                && disabledCards.contains(cardId);
    }

    /** A positive expireAt as given; otherwise DEFAULT_EXPIRE_SEC after now. */
    static long resolveExpireAt(long expireAtSec, long nowSec) {
        return expireAtSec > 0L ? expireAtSec : nowSec + DEFAULT_EXPIRE_SEC;
    }

    /** Expired from expireAt on; 0 (none) never expires. */
    static boolean isExpired(long expireAtSec, long nowSec) {
        return expireAtSec > 0L && nowSec >= expireAtSec;
    }

    /** The owned live ids that the new schedule no longer holds. */
    static List<String> toCollect(List<String> ownedIds, List<UniversalCardItem> enabled) {
        Set<String> kept = new HashSet<String>();
        for (UniversalCardItem item : enabled) {
            kept.add(item.eventId);
        }
        List<String> out = new ArrayList<String>();
        for (String id : ownedIds) {
            if (!kept.contains(id)) out.add(id);
        }
        return out;
    }

    /**
     * The earliest-starting item of the card that is neither live nor dismissed, not yet removed,
     * and started or starting within earlyOpenSec; null when there is none.
     */
    static UniversalCardItem pickForTopicOpen(List<UniversalCardItem> items, Set<String> liveIds,
                                              Set<String> dismissedIds, String cardId,
                                              long nowSec, long earlyOpenSec) {
        UniversalCardItem best = null;
        for (UniversalCardItem item : items) {
            if (!item.cardId.equals(cardId)) continue;
            if (liveIds.contains(item.eventId) || dismissedIds.contains(item.eventId)) continue;
            if (nowSec >= item.removeAtSec() || item.startTime > nowSec + earlyOpenSec) continue;
            if (best == null || item.startTime < best.startTime) {
                best = item;
            }
        }
        return best;
    }

    /**
     * The earliest time after now that needs a sync: the start of a scheduled item, retryWakeSec
     * for a scheduled item already showing time but not live (awaiting its check or a redraw), and
     * for a live item its next phase change and its removal. Excluded items count for nothing.
     * Long.MAX_VALUE when nothing is pending.
     */
    static long nextWakeSec(List<UniversalCardItem> items, Set<String> excludedEventIds,
                            List<UniversalCardItem> phaseItems, Set<String> endedIds,
                            long nowSec, long retryWakeSec) {
        long next = Long.MAX_VALUE;
        Set<String> liveIds = new HashSet<String>();
        for (UniversalCardItem item : phaseItems) {
            liveIds.add(item.eventId);
            long phase = item.content.nextTransitionSec(item.startTime, item.endTime, nowSec,
                    endedIds.contains(item.eventId));
            next = Math.min(next, phase);
            if (item.removeAtSec() > nowSec) {
                next = Math.min(next, item.removeAtSec());
            }
        }
        for (UniversalCardItem item : items) {
            if (liveIds.contains(item.eventId) || excludedEventIds.contains(item.eventId)) continue;
            if (item.startTime > nowSec) {
                next = Math.min(next, item.startTime);
            } else if (nowSec < item.removeAtSec()) {
                next = Math.min(next, retryWakeSec);
            }
        }
        return next;
    }
}
