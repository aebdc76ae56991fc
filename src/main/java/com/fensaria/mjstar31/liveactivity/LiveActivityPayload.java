/*
 * Parses a raw JSON envelope string into an immutable payload, or into a rejection code, without
 * ever throwing on bad input. parse checks the envelope first: size, forbidden substrings, schema,
 * operation, scenario, ids, timestamps and account scope. It then checks the state and deepLink
 * objects, which start and update require and end must omit. validateState and deadlineSeconds
 * apply per-scenario rules to the state, and for two scenarios the state deadline must agree with
 * expiresAtMs. isScenario also admits reserved link scenes, but parse accepts only legacy
 * scenarios.
 */
package com.fensaria.mjstar31.liveactivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveActivityPayload {
    public static final int SCHEMA_VERSION = 1;
    public static final String OP_START = "start";
    public static final String OP_UPDATE = "update";
    public static final String OP_END = "end";

    public static final String SCENARIO_RANKMATCH = "rankmatch";
    public static final String SCENARIO_DIAMONDBATTLE = "diamondbattle";
    public static final String SCENARIO_HAPPYHOUR = "happyhour";
    public static final String SCENARIO_REDRAIN_TUE = "redrain_tue";
    public static final String SCENARIO_REDRAIN_THU = "redrain_thu";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the next constant is 10 * 60 * 1000 = 600,000 ms.
     */
    public static final long RANKMATCH_DEFAULT_TTL_MS = 24L * 60L * 60L * 1000L;
    public static final long FCM_TRANSPORT_MAX_AGE_MS = 10L * 60L * 1000L;
    /**
     * Counted in UTF-8 bytes, not characters.
     */
    private static final int MAX_PAYLOAD_BYTES = 4096;
    /**
     * The whole id must be 1 to 128 letters, digits, dots, underscores, colons or hyphens. The
     * account scope must be 1 to 32 decimal digits with no leading zero, so "0" and "007" both
     * fail.
     */
    private static final Pattern ACTIVITY_ID = Pattern.compile("[A-Za-z0-9._:-]{1,128}");
    private static final Pattern ACCOUNT_SCOPE = Pattern.compile("[1-9][0-9]{0,31}");

    public final JSONObject envelope;
    public final int schemaVersion;
    public final String operation;
    public final String scenario;
    public final String activityId;
    public final long revision;
    public final long sentAtMs;
    public final long expiresAtMs;
    public final String accountScope;
    public final JSONObject state;
    public final JSONObject deepLink;
    /**
     * Lowercase hex SHA-256 of the exact raw text, 64 characters long.
     */
    public final String payloadHash;

    private LiveActivityPayload(JSONObject envelope, int schemaVersion,
            String operation, String scenario, String activityId, long revision,
            long sentAtMs, long expiresAtMs, String accountScope,
            JSONObject state, JSONObject deepLink, String payloadHash) {
        this.envelope = envelope;
        this.schemaVersion = schemaVersion;
        this.operation = operation;
        this.scenario = scenario;
        this.activityId = activityId;
        this.revision = revision;
        this.sentAtMs = sentAtMs;
        this.expiresAtMs = expiresAtMs;
        this.accountScope = accountScope;
        this.state = state;
        this.deepLink = deepLink;
        this.payloadHash = payloadHash;
    }

    public static boolean isLegacyScenario(String scenario) {
        return SCENARIO_RANKMATCH.equals(scenario)
                || SCENARIO_DIAMONDBATTLE.equals(scenario)
                || SCENARIO_HAPPYHOUR.equals(scenario)
                || isRedRainScenario(scenario);
    }

    public static boolean isRedRainScenario(String scenario) {
        return "redrain_tue".equals(scenario) || "redrain_thu".equals(scenario);
    }

    public static boolean isReservedLinkScene(String scenario) {
        return UniversalCardContent.isReservedLinkScene(scenario);
    }

    /**
     * Broader than the scenario check inside parse, which admits legacy scenarios only.
     */
    public static boolean isScenario(String scenario) {
        return isLegacyScenario(scenario) || isReservedLinkScene(scenario);
    }

    public static boolean isValidActivityId(String activityId) {
        return activityId != null && ACTIVITY_ID.matcher(activityId).matches();
    }

    public static boolean isValidAccountScope(String accountScope) {
        return accountScope != null
                && ACCOUNT_SCOPE.matcher(accountScope).matches();
    }

    /**
     * Each check returns at its first failure, so the reason names only the earliest problem.
     * currentActivity only enables the expiry check.
     */
    public static ParseResult parse(String raw, long nowMs, boolean currentActivity) {
        try {
            if (raw == null || raw.length() == 0) return ParseResult.rejected("payload_empty");
            // A 2,000-character string of 3-byte characters is 6,000 bytes and is rejected even
            // though it has fewer than 4096 characters.
            if (raw.getBytes(StandardCharsets.UTF_8).length > MAX_PAYLOAD_BYTES) {
                return ParseResult.rejected("payload_too_large");
            }
            // Lowercasing with Locale.US keeps case folding independent of the device locale. A
            // match anywhere in the text, including inside string values, rejects the whole
            // payload.
            String lower = raw.toLowerCase(Locale.US);
            if (lower.contains("http://") || lower.contains("https://")
                    || lower.contains("\"token\"")
                    || lower.contains("\"secret\"")) {
                return ParseResult.rejected("payload_contains_forbidden_data");
            }
            JSONObject root = new JSONObject(raw);
            int schema = requireInt(root, "schemaVersion");
            if (schema != SCHEMA_VERSION) return ParseResult.rejected("schema_version");

            String op = requireString(root, "operation");
            if (!OP_START.equals(op) && !OP_UPDATE.equals(op) && !OP_END.equals(op)) {
                return ParseResult.rejected("operation");
            }
            String scene = requireString(root, "scenario");
            if (!isLegacyScenario(scene)) return ParseResult.rejected("scenario");
            String activity = requireString(root, "activityId");
            if (!ACTIVITY_ID.matcher(activity).matches()) return ParseResult.rejected("activity_id");
            long revision = requireLong(root, "revision");
            // Revision 0 is allowed; only negative revisions fail.
            if (revision < 0) return ParseResult.rejected("revision");
            long sentAt = requireLong(root, "sentAtMs");
            long expiresAt = requireLong(root, "expiresAtMs");
            if (sentAt < 0 || expiresAt < 0) return ParseResult.rejected("timestamp");
            String accountScope = requireString(root, "accountScope");
            if (!isValidAccountScope(accountScope)) {
                return ParseResult.rejected("account_scope");
            }

            // An explicit null counts as absent for start and update, but end must omit the keys
            // entirely.
            boolean hasState = root.has("state") && !root.isNull("state");
            boolean hasDeepLink = root.has("deepLink") && !root.isNull("deepLink");
            if (OP_END.equals(op)) {
                // An end operation may not carry these keys at all, not even as null.
                if (root.has("state") || root.has("deepLink")) {
                    return ParseResult.rejected("end_has_forbidden_fields");
                }
            } else if (!hasState || !hasDeepLink) {
                return ParseResult.rejected("snapshot_or_deep_link_missing");
            }

            // A state or deepLink that is not an object makes getJSONObject throw, which maps to
            // malformed_json.
            JSONObject state = hasState ? root.getJSONObject("state") : null;
            JSONObject deepLink = hasDeepLink ? root.getJSONObject("deepLink") : null;
            if (!OP_END.equals(op)) {
                String deepLinkScene = requireString(deepLink, "scene");
                if (!scene.equals(deepLinkScene)) return ParseResult.rejected("deep_link_scene");
                String stateError = validateState(scene, state);
                if (stateError != null) return ParseResult.rejected(stateError);
                // End operations and non-current activities skip this check, so an expired end is
                // still accepted.
                if (currentActivity && expiresAt <= nowMs) {
                    return ParseResult.rejected("expired");
                }
                // The state deadline is in seconds and expiresAt in milliseconds. With an endTime
                // of 1,700 s (1,700,000 ms), an expiresAt of 1,700,800 passes, while 1,701,500
                // exceeds the 1000 ms tolerance.
                if (SCENARIO_DIAMONDBATTLE.equals(scene)
                        || SCENARIO_HAPPYHOUR.equals(scene)) {
                    long deadlineSeconds = deadlineSeconds(scene, state);
                    // Checked before multiplying so that deadlineSeconds * 1000 cannot wrap
                    // around.
                    if (deadlineSeconds > Long.MAX_VALUE / 1000L) {
                        return ParseResult.rejected("deadline_overflow");
                    }
                    long deadlineMs = deadlineSeconds * 1000L;
                    if (differenceExceeds(expiresAt, deadlineMs, 1000L)) {
                        return ParseResult.rejected("deadline_mismatch");
                    }
                }
            }
            return ParseResult.accepted(new LiveActivityPayload(root, schema, op,
                    scene, activity, revision, sentAt, expiresAt, accountScope,
                    state, deepLink, sha256(raw)));
        } catch (JSONException e) {
            return ParseResult.rejected("malformed_json");
        } catch (IllegalArgumentException e) {
            return ParseResult.rejected("invalid_field_type");
        } catch (ArithmeticException e) {
            return ParseResult.rejected("timestamp_overflow");
        }
    }

    /**
     * Returns endTime, except that for diamondbattle a later battleEndTime wins: endTime 100 and
     * battleEndTime 160 give 160. Missing or non-integer fields throw JSONException.
     */
    public static long deadlineSeconds(String scenario, JSONObject state)
            throws JSONException {
        long deadline = requireLong(state, "endTime");
        if (SCENARIO_DIAMONDBATTLE.equals(scenario)
                && state.has("battleEndTime") && !state.isNull("battleEndTime")) {
            long candidate = requireLong(state, "battleEndTime");
            if (candidate > deadline) deadline = candidate;
        }
        return deadline;
    }

    /**
     * Returns null on success or a reason code otherwise. Any missing or wrongly typed field
     * becomes state_field_missing. A legacy scenario that is not redrain, rankmatch or happyhour
     * falls through to the diamondbattle rules at the end. A value such as updatedAt only has to
     * be a string and may be empty.
     */
    public static String validateState(String scenario, JSONObject state) {
        try {
            if (state == null) return "state_missing";
            if (!isLegacyScenario(scenario)) return "scenario_not_legacy";
            if (isRedRainScenario(scenario)) {
                if (requireString(state, "title").length() == 0) return "redrain_title_missing";
                if (requireString(state, "eventId").length() == 0) return "redrain_event_missing";
                long start = requireLong(state, "startTime");
                long end = requireLong(state, "endTime");
                if (start < 0 || end < 0 || end <= start) return "redrain_window";
                requireString(state, "updatedAt");
                return null;
            }
            if (SCENARIO_RANKMATCH.equals(scenario)) {
                if (requireString(state, "seasonName").length() == 0) return "rank_season_missing";
                long score = requireLong(state, "currentScore");
                long next = requireLong(state, "pointsToNextTier");
                if (score < 0 || next < 0) return "rank_score_negative";
                requireString(state, "currentTierId");
                requireString(state, "currentTierName");
                requireString(state, "nextTierName");
                requireString(state, "updatedAt");
                if (state.has("rankPosition") && !state.isNull("rankPosition")
                        && requireLong(state, "rankPosition") < 0) {
                    return "rank_position_negative";
                }
                return null;
            }
            if (SCENARIO_HAPPYHOUR.equals(scenario)) {
                if (requireString(state, "title").length() == 0) return "happyhour_title_missing";
                if (requireString(state, "eventId").length() == 0) return "happyhour_event_missing";
                long start = requireLong(state, "startTime");
                long end = requireLong(state, "endTime");
                if (start < 0 || end < 0 || end <= start) return "happyhour_window";
                long account = requireLong(state, "accountId");
                if (account <= 0) return "happyhour_account";
                requireString(state, "updatedAt");
                return null;
            }
            if (requireString(state, "title").length() == 0) return "diamond_title_missing";
            long endTime = requireLong(state, "endTime");
            if (endTime < 0) return "diamond_end_time";
            if (state.has("battleEndTime") && !state.isNull("battleEndTime")) {
                long battleEndTime = requireLong(state, "battleEndTime");
                if (battleEndTime < endTime) {
                    return "diamond_battle_end_time";
                }
            }
            requireString(state, "updatedAt");
            return null;
        } catch (JSONException e) {
            return "state_field_missing";
        }
    }

    /**
     * Subtracts the smaller value from the larger, and the test is strict, so a difference of
     * exactly the threshold passes.
     */
    private static boolean differenceExceeds(long left, long right, long threshold) {
        return left >= right ? left - right > threshold : right - left > threshold;
    }

    /**
     * Accepts any JSON number with a whole value in int range: 1.0 becomes 1, while 1.5 and 3e9
     * are rejected. A numeric string such as "1" is rejected because it is not a Number.
     */
    private static int requireInt(JSONObject root, String name) throws JSONException {
        if (!root.has(name) || root.isNull(name) || !(root.get(name) instanceof Number)) {
            throw new JSONException("missing_int:" + name);
        }
        Number value = (Number) root.get(name);
        double asDouble = value.doubleValue();
        long asLong = value.longValue();
        if (Double.isNaN(asDouble)
                || Double.isInfinite(asDouble)
                || asDouble != Math.rint(asDouble)
                || asDouble != asLong
                || asLong < Integer.MIN_VALUE
                || asLong > Integer.MAX_VALUE) {
            throw new JSONException("non_integer:" + name);
        }
        return (int) asLong;
    }

    /**
     * Like requireInt without the int range check: 7.0 gives 7 and 2.5 is rejected.
     */
    private static long requireLong(JSONObject root, String name) throws JSONException {
        if (!root.has(name) || root.isNull(name) || !(root.get(name) instanceof Number)) {
            throw new JSONException("missing_long:" + name);
        }
        Number value = (Number) root.get(name);
        double asDouble = value.doubleValue();
        long asLong = value.longValue();
        if (Double.isNaN(asDouble)
                || Double.isInfinite(asDouble)
                || asDouble != asLong) {
            throw new JSONException("non_integer:" + name);
        }
        return asLong;
    }

    /**
     * Numbers are not converted to text, and an empty string passes this check.
     */
    private static String requireString(JSONObject root, String name) throws JSONException {
        if (!root.has(name) || root.isNull(name) || !(root.get(name) instanceof String)) {
            throw new JSONException("missing_string:" + name);
        }
        return root.getString(name);
    }

    /**
     * Masking with 0xff stops sign extension, so byte -1 prints as "ff" rather than a long
     * negative hex value. Java platforms are required to provide SHA-256, so its absence is
     * treated as an unrecoverable error.
     */
    public static String sha256(String raw) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(digest.length * 2);
            for (byte b : digest) out.append(String.format(Locale.US, "%02x", b & 0xff));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError("SHA-256 unavailable", e);
        }
    }

    /**
     * Holds either a payload with reason "accepted" or no payload with a rejection code. A null
     * code becomes invalid_payload.
     */
    public static final class ParseResult {
        public final LiveActivityPayload payload;
        public final String reason;
        private ParseResult(LiveActivityPayload payload, String reason) {
            this.payload = payload;
            this.reason = reason;
        }
        public static ParseResult accepted(LiveActivityPayload payload) {
            return new ParseResult(payload, "accepted");
        }
        public static ParseResult rejected(String reason) {
            return new ParseResult(null, reason == null ? "invalid_payload" : reason);
        }
        /**
         * Decided by the payload being present, not by the reason text.
         */
        public boolean isAccepted() { return payload != null; }
    }
}
