/*
 * Turns a card-list response into a flat item map for one card id, using only that card's
 * occurrences to pick a window. buildItem picks the earliest-starting window that is valid, not
 * yet over, and starts no later than the look-ahead limit. findContent returns just the card's
 * content map. refreshDueItem uses findContent to overlay fresh content onto an existing item's
 * map and marks it verified.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 카드 목록 응답을 카드 아이템으로 환산하는 메모리 전용 함수.
 * 윈도 판정은 cards[].occurrences 만 사용한다 (미래값: nowSec + futureWindowSec ≥ start).
 */
public final class UniversalCardServerPick {

    private UniversalCardServerPick() {
    }

    /**
     * @param res 정규화된 응답 {@code { cards: [ { cardId, content, occurrences: [ {start,end} ] } ] }}
     * @return     아이템 Map 또는 예정 없음 → null.
     *             조건에 맞는 윈도가 여럿이면 가장 이른 시작 시각 하나로 확정한다.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> buildItem(
            Map<String, Object> res, String cardId, long nowSec, long futureWindowSec) {
        if (res == null || cardId == null) return null;
        Object cardsRaw = res.get("cards");
        if (!(cardsRaw instanceof List)) return null;
        for (Object o : (List<Object>) cardsRaw) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> card = (Map<String, Object>) o;
            // Only the first card whose cardId matches is examined, and a later duplicate is never
            // reached.
            if (!cardId.equals(UniversalCardJson.optString(card, "cardId", ""))) continue;
            Object content = card.get("content");
            Object occRaw = card.get("occurrences");
            // A matching card with no content map or no occurrences list gives null at once.
            if (!(content instanceof Map) || !(occRaw instanceof List)) return null;
            long bestStart = -1;
            long bestEnd = -1;
            for (Object occObj : (List<Object>) occRaw) {
                if (!(occObj instanceof Map)) continue;
                Map<String, Object> occ = (Map<String, Object>) occObj;
                long start = UniversalCardJson.optLong(occ, "start", -1);
                long end = UniversalCardJson.optLong(occ, "end", -1);
                if (start < 0 || end <= start) continue;       // 유효 윈도
                if (end <= nowSec) continue;                    // 진행 중(end>now) 또는 예정
                if (start > nowSec + futureWindowSec) continue; // 미래값
                // With now=1000 and a look-ahead of 600, the windows {900,1100}, {1500,1800} and
                // {1700,1900} give {900,1100}: it is ongoing and starts earliest, while the third
                // window starts after 1600 and is skipped.
                if (bestStart < 0 || start < bestStart) {
                    bestStart = start;
                    bestEnd = end;
                }
            }
            if (bestStart < 0) return null;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("cardId", cardId);
            // The eventId includes the window's end time, so separate windows of the same card get
            // distinct ids, for example "uc_<cardId>_1100".
            item.put("eventId", "uc_" + cardId + "_" + bestEnd);
            item.put("startTime", bestStart);
            item.put("endTime", bestEnd);
            item.put("dismissAt", bestEnd);
            item.put("content", content);
            return item;
        }
        return null;
    }

    /** 응답에서 특정 카드 content 맵만 추출한다 (없으면 null). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> findContent(Map<String, Object> refresh, String cardId) {
        if (refresh == null || cardId == null) return null;
        Object cardsRaw = refresh.get("cards");
        if (!(cardsRaw instanceof List)) return null;
        for (Object o : (List<Object>) cardsRaw) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> card = (Map<String, Object>) o;
            if (!cardId.equals(UniversalCardJson.optString(card, "cardId", ""))) continue;
            Object content = card.get("content");
            return content instanceof Map ? (Map<String, Object>) content : null;
        }
        return null;
    }

    /**
     * refresh 결과를 페인트용 아이템으로 환산한다. 카드가 응답에서 빠졌으면 null.
     * content만 응답값으로 교체하고 나머지 필드는 기존 아이템 값을 유지한다.
     */
    public static Map<String, Object> refreshDueItem(
            Map<String, Object> refresh, UniversalCardItem card, long nowSec) {
        if (card == null) return null;
        Map<String, Object> content = findContent(refresh, card.cardId);
        if (content == null) return null;
        // Every field other than content is carried over from the existing item, and verify and
        // verified are set to 1.
        Map<String, Object> item = card.toMap();
        item.put("content", content);
        item.put("verify", 1L);
        item.put("verified", 1L);
        return item;
    }
}
