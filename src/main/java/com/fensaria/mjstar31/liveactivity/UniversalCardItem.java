/*
 * Validates one stored card entry and holds its time window, raw content and placeholder values.
 * parse rejects entries with a bad eventId, an impossible time window or no content object. The
 * constructor then parses the content into a UniversalCardContent, which falls back instead of
 * failing. toMap rebuilds the entry map, so withDismissAt and merged edit a copy and pass it back
 * through parse under the same checks.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** One stored card: time window + embedded content + client-only {@code vals} bag. */
public final class UniversalCardItem {
    /**
     * '' when absent; unlike eventId it is not checked.
     */
    public final String cardId;
    public final String eventId;
    public final long startTime;
    public final long endTime;
    /**
     * Never negative after parse; 0 means the card is never removed, see removeAtSec.
     */
    public final long dismissAt;
    /**
     * Raw embedded {@code content} map, kept as received;
     * {@link #content} is parsed from it.
     */
    public final Map<String, Object> contentMap;
    public final UniversalCardContent content;
    /** {varName → value} used to fill {var} placeholders. */
    public final Map<String, String> vals;
    /**
     * Each flag is true for a JSON boolean true or any non-zero number.
     */
    public final boolean verify;
    public final boolean verified;

    private UniversalCardItem(String cardId, String eventId, long startTime, long endTime,
                              long dismissAt, Map<String, Object> contentMap,
                              Map<String, String> vals, boolean verify, boolean verified) {
        this.cardId = cardId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dismissAt = dismissAt;
        this.contentMap = contentMap;
        // Parsing here keeps content in step with contentMap; unsupported content yields a
        // fallback card, not a failure.
        this.content = UniversalCardContent.parse(contentMap);
        this.vals = vals;
        this.verify = verify;
        this.verified = verified;
    }

    /**
     * One to 128 ASCII letters, digits, dots, underscores, colons or hyphens.
     */
    private static final Pattern EVENT_ID = Pattern.compile("[A-Za-z0-9._:-]{1,128}");

    public static boolean isValidEventId(String eventId) {
        return eventId != null && EVENT_ID.matcher(eventId).matches();
    }

    public static UniversalCardItem parse(String json) {
        return parse(UniversalCardJson.parseObject(json));
    }

    /** A Boolean value as is; otherwise true for a non-zero number. */
    private static boolean flag(Map<String, Object> o, String key) {
        Object value = o == null ? null : o.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        // Anything that is not a Boolean goes through optLong with default 0, so an absent key is
        // false.
        return UniversalCardJson.optLong(o, key, 0L) != 0L;
    }

    /** Entry validation. Invalid required fields drop the whole entry. */
    public static UniversalCardItem parse(Map<String, Object> o) {
        if (o == null) {
            return null;
        }
        String eventId = UniversalCardJson.optString(o, "eventId", "");
        if (!isValidEventId(eventId)) {
            return null;
        }
        // A missing startTime means 0; a missing endTime becomes -1 and fails the check below.
        long start = UniversalCardJson.optLong(o, "startTime", 0L);
        long end = UniversalCardJson.optLong(o, "endTime", -1L);
        // A zero-length window, with end equal to start, is accepted.
        if (start < 0 || end <= 0 || end < start) {
            return null;
        }
        Map<String, Object> content = UniversalCardJson.optObject(o, "content");
        if (content == null) {
            return null;
        }
        // An absent or negative dismissAt means removal at endTime; an explicit 0 is kept, which
        // disables removal.
        long dismiss = UniversalCardJson.has(o, "dismissAt")
                ? UniversalCardJson.optLong(o, "dismissAt", end)
                : end;
        if (dismiss < 0) {
            dismiss = end;
        }
        return new UniversalCardItem(
                UniversalCardJson.optString(o, "cardId", ""),
                eventId,
                start,
                end,
                dismiss,
                content,
                parseVals(UniversalCardJson.optObject(o, "vals")),
                flag(o, "verify"),
                flag(o, "verified"));
    }

    /** Missing vals yield an empty map; non-null scalar values are kept as strings. */
    private static Map<String, String> parseVals(Map<String, Object> o) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (o == null) {
            return out;
        }
        for (Map.Entry<String, Object> entry : o.entrySet()) {
            Object value = entry.getValue();
            // Nested objects, arrays and nulls are dropped; other values are read back through
            // optString.
            if (!(value instanceof Map) && !(value instanceof List) && value != null) {
                out.put(entry.getKey(), UniversalCardJson.optString(o, entry.getKey(), ""));
            }
        }
        return out;
    }

    public boolean isVisibleAt(long nowSec) {
        // Half-open window: visible from startTime up to, but not including, the removal time.
        return startTime <= nowSec && nowSec < removeAtSec();
    }

    public long removeAtSec() {
        // A dismissAt of 0 maps to Long.MAX_VALUE, so such a card stays visible indefinitely once
        // started.
        return dismissAt > 0 ? dismissAt : Long.MAX_VALUE;
    }

    /** The complete entry as a map; content stays raw. */
    public Map<String, Object> toMap() {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("cardId", cardId);
        o.put("eventId", eventId);
        o.put("startTime", startTime);
        o.put("endTime", endTime);
        o.put("dismissAt", dismissAt);
        o.put("content", contentMap);
        // Copying vals means edits to the returned map do not reach this item's vals.
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.putAll(vals);
        o.put("vals", values);
        // Flags are written only when true, as 1, which flag reads back as true, so a round trip
        // through parse keeps them.
        if (verify) o.put("verify", 1L);
        if (verified) o.put("verified", 1L);
        return o;
    }

    public String toJson() {
        return UniversalCardJson.stringify(toMap());
    }

    /**
     * A copy with a new dismiss time, clamped at zero; this item itself when the
     * result does not parse.
     */
    public UniversalCardItem withDismissAt(long dismiss) {
        Map<String, Object> o = toMap();
        // Negative input becomes 0, which removeAtSec treats as no removal; if the copy fails
        // parse, this item is returned unchanged.
        o.put("dismissAt", Math.max(0L, dismiss));
        UniversalCardItem item = parse(o);
        return item == null ? this : item;
    }

    /** Patch fields override the present keys; the eventId is never overwritten. */
    public UniversalCardItem merged(Map<String, Object> patch) {
        // Top-level keys are replaced whole, so a patched content replaces the entire content map.
        // Returns null when the patched entry fails parse, for example when endTime drops below
        // startTime.
        Map<String, Object> merged = toMap();
        if (patch != null) {
            for (Map.Entry<String, Object> entry : patch.entrySet()) {
                // Skipping eventId keeps the item bound to the same event whatever the patch
                // contains.
                if ("eventId".equals(entry.getKey())) continue;
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return parse(merged);
    }

    public boolean needsVerify() {
        return verify && !verified;
    }
}
