/*
 * Builds and reads the request for a single-card check against a live-activity service. The check
 * endpoint is derived from the card-list endpoint by renaming its path. A parsed response becomes
 * a Result, and its card object can be turned into a display item or used to refresh the content
 * of an existing item. isCheckApiMissing lets callers tell a server that lacks the check call
 * apart from an ordinary answer.
 */
package com.fensaria.mjstar31.liveactivity;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UniversalCardCheck {

    public static final class Result {
        public final String cardId;
        public final boolean allowed;
        public final String reason;
        public final long serverTime;
        public final Map<String, Object> card;

        Result(String cardId, boolean allowed, String reason,
               long serverTime, Map<String, Object> card) {
            this.cardId = cardId;
            this.allowed = allowed;
            this.reason = reason;
            this.serverTime = serverTime;
            this.card = card;
        }
    }

    private UniversalCardCheck() {
    }

    /**
     * If the list endpoint name is absent, the URL comes back unchanged.
     */
    public static String toCheckUrl(String getCardsUrl) {
        if (getCardsUrl == null) {
            return null;
        }
        return getCardsUrl.replace(
                "AIOGetLiveActivityCards",
                "AIOCheckLiveActivityCard");
    }

    /**
     * Returns null when the endpoint or cardId is missing. Account, version and card values are
     * UTF-8 form-encoded, with null sent as an empty value, and the platform is always android.
     */
    public static String buildCheckUrl(String getCardsUrl,
                                       String accountId,
                                       String appVersion,
                                       int osVer,
                                       String cardId) {
        String endpoint = toCheckUrl(getCardsUrl);
        if (endpoint == null || cardId == null || cardId.length() == 0) {
            return null;
        }
        try {
            return endpoint
                    + "?accountId=" + enc(accountId)
                    + "&platform=android"
                    + "&appVersion=" + enc(appVersion)
                    + "&osVer=" + osVer
                    + "&cardId=" + enc(cardId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A 500 status, or a 2xx body without a boolean "allowed", counts as a missing check API;
     * every other status returns false.
     */
    public static boolean isCheckApiMissing(int statusCode, String json) {
        if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            return true;
        }
        return statusCode >= 200
                && statusCode < 300
                && parseCheckResponse(json) == null;
    }

    /**
     * Only "allowed" is required, and it must be a JSON boolean. The other fields fall back to the
     * defaults given here when absent.
     */
    public static Result parseCheckResponse(String json) {
        Map<String, Object> root = UniversalCardJson.parseObject(json);
        if (root == null) {
            return null;
        }
        Object allowed = root.get("allowed");
        if (!(allowed instanceof Boolean)) {
            return null;
        }
        return new Result(
                UniversalCardJson.optString(root, "cardId", ""),
                (Boolean) allowed,
                UniversalCardJson.optString(root, "reason", ""),
                UniversalCardJson.optLong(root, "serverTime", 0L),
                UniversalCardJson.optObject(root, "card"));
    }

    public static Map<String, Object> buildItemFromCard(Map<String, Object> card,
                                                        String cardId,
                                                        long nowSec,
                                                        long earlyOpenSec) {
        if (card == null || cardId == null) {
            return null;
        }
        // Copying leaves the caller's map untouched, and the known cardId overrides whatever the
        // card carries.
        Map<String, Object> fixed = new LinkedHashMap<String, Object>(card);
        fixed.put("cardId", cardId);
        // The card is wrapped as the single element of a "cards" list, the shape handed to
        // UniversalCardServerPick.buildItem.
        Map<String, Object> wrapper = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        cards.add(fixed);
        wrapper.put("cards", cards);
        return UniversalCardServerPick.buildItem(
                wrapper, cardId, nowSec, earlyOpenSec);
    }

    /**
     * Returns null unless the card has a map under "content". It starts from the current item's
     * map, swaps in the new content and sets verify and verified to 1 as Long values.
     */
    public static Map<String, Object> refreshDueItemFromCard(UniversalCardItem current,
                                                             Map<String, Object> card) {
        if (current == null || card == null) {
            return null;
        }
        Object content = card.get("content");
        if (!(content instanceof Map<?, ?>)) {
            return null;
        }
        Map<String, Object> refreshed = current.toMap();
        refreshed.put("content", content);
        refreshed.put("verify", Long.valueOf(1));
        refreshed.put("verified", Long.valueOf(1));
        return refreshed;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(
                value == null ? "" : value, "UTF-8");
    }
}
