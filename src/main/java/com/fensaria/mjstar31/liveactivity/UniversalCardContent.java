/*
 * Turns a server-pushed card description into an immutable model, then works out for any instant
 * which phase is shown and how it looks. parse normalizes the closed enums and clamps numbers. It
 * builds a list of at most four phases, sorted by start offset, that always has at least one entry
 * and starts at offset 0. Missing or unsupported content becomes a single-phase fallback card.
 * phaseIndexAt, countdownTargetSec and nextTransitionSec all read that phase list and add offsets
 * with saturating arithmetic. frameAt combines their results with card defaults and placeholder
 * substitution into a Frame.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Universal Card content — a template-driven, small JSON grammar. The server
 * pushes structured fields; the client maps known enum values to native widgets.
 *
 * {@code tpl} / {@code val} / {@code art} are closed enums: unknown values
 * degrade to defaults. Content with an unsupported {@code v} (or no content
 * at all) degrades to a fallback card.
 */
public final class UniversalCardContent {

    /** Highest {@code v} this client understands. */
    public static final int SUPPORTED_VERSION = 1;

    /**
     * Only banner and island survive parse; every other tpl string, and an absent one, becomes
     * unified.
     */
    public static final String TPL_BANNER = "banner";
    public static final String TPL_ISLAND = "island";
    /** Default tpl; any unknown tpl also maps to it. */
    public static final String TPL_UNIFIED = "unified";
    /**
     * Closed set for a phase's val: parsePhases keeps cd and txt and maps anything else, including
     * absence, to none.
     */
    public static final String VAL_NONE = "none";
    public static final String VAL_COUNTDOWN = "cd";
    public static final String VAL_TEXT = "txt";

    /** Known art tokens; anything else normalizes to ''. */
    public static final String ART_HAPPYHOUR = "happyhour";
    /**
     * Four of these tokens have their own colour pair in defaultBgForArt; happyhour falls through
     * to the DEFAULT_BG pair.
     */
    public static final String ART_DIAMONDBATTLE = "diamondbattle";
    public static final String ART_RANK_MEDAL = "rank_medal";
    public static final String ART_REDRAIN_TUE = "redrain_tue";
    public static final String ART_REDRAIN_THU = "redrain_thu";

    /** Default icon token, used when the content has no (or an empty) icon. */
    public static final String ICON_APP = "app_icon";

    /** Default background when neither the phase nor the card has {@code bg} and the art has no own colours. */
    public static final int[] DEFAULT_BG = {0xFF24A171, 0xFF1BB981};

    /**
     * parsePhases sorts by at and only then drops entries past this count, so a card with six
     * phases keeps its four earliest.
     */
    public static final int MAX_PHASES = 4;

    /**
     * Accepts id_1 through id_99 and id_100; id_0, id_01 and id_101 do not match.
     */
    private static final Pattern RESERVED_LINK = Pattern.compile("^id_([1-9][0-9]?|100)$");
    /**
     * A placeholder name is one or more ASCII letters, digits or underscores; braces around
     * anything else, such as {a-b}, are left untouched by substitute.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");
    /**
     * Exactly six hex digits with an optional leading #; matches() is used, so three- or
     * eight-digit forms are rejected.
     */
    private static final Pattern HEX6 = Pattern.compile("#?[0-9A-Fa-f]{6}");

    /**
     * One time segment. {@code at} = seconds from the event's start. {@code end}
     * marks the terminal state. {@code is} defaults to {@code pill} when absent.
     */
    public static final class Phase {
        /**
         * Clamped to 0 or more by parsePhases; after sorting, the first phase's value is forced to
         * 0.
         */
        public final long at;
        /**
         * True when the JSON end is the number 1 or boolean true; once the event is over,
         * phaseIndexAt prefers the last such phase.
         */
        public final boolean end;
        public final String pill;
        public final String t;
        public final String s;
        /**
         * Always one of cd, txt or none after parsing.
         */
        public final String val;
        /** seconds from the event start to the countdown target; -1 = until next phase. */
        public final long to;
        public final String vt;
        /**
         * Defaults to the string none when absent.
         */
        public final String bar;
        public final String is;
        /** per-phase bg top/bottom override; null = card bg. */
        public final int[] bg;
        /** per-phase art override; null = card art. */
        public final String art;
        /** detail (d); '' when absent. */
        public final String d;
        /** lock-screen title (lt); falls back to {@code t} when absent. */
        public final String lt;
        /** lock-screen detail (ld); falls back to {@code d} when absent. */
        public final String ld;

        /**
         * Plain assignment only; defaults and normalization happen in parsePhases and in the
         * fallback paths of parse.
         */
        Phase(long at, boolean end, String pill, String t, String s,
              String val, long to, String vt, String bar, String is, int[] bg, String art,
              String d, String lt, String ld) {
            this.at = at;
            this.end = end;
            this.pill = pill;
            this.t = t;
            this.s = s;
            this.d = d;
            this.lt = lt;
            this.ld = ld;
            this.val = val;
            this.to = to;
            this.vt = vt;
            this.bar = bar;
            this.is = is;
            this.bg = bg;
            this.art = art;
        }
    }

    /**
     * The content's v; for a fallback card, v clamped into 0..Integer.MAX_VALUE.
     */
    public final int version;
    /** true → content was missing or of an unsupported version; a minimal fallback card. */
    public final boolean fallback;
    /**
     * Always banner, island or unified.
     */
    public final String tpl;
    /**
     * A known art token, or '' when absent or unknown; a phase art overrides it in frameAt.
     */
    public final String art;
    /**
     * Never empty: an absent or empty icon becomes ICON_APP.
     */
    public final String icon;
    /**
     * Per-card link. A reserved id "id_1".."id_100" is recognized by
     * {@link #isReservedLinkScene(String)}. '' when absent.
     */
    public final String link;
    /**
     * Null when bg is absent or malformed; frameAt then falls back to the art's default colours.
     */
    public final int[] bg;
    /**
     * Read-only, sorted by at, with one to MAX_PHASES entries; every phase-indexed method relies
     * on it being non-empty.
     */
    public final List<Phase> phases;
    // ── M2 unified-card fields: '' (strings) or null (bounds) when absent ──
    public final String ia;
    public final String ca;
    public final String la;
    public final String atx;
    public final String ltx;
    public final String lbg;
    public final String cc;
    public final String lang;
    public final String tbg;
    public final String tfg;
    public final double[] atb; // four numbers
    public final double[] ltb; // four numbers

    /**
     * raw is read only for the M2 fields. The fallback path passes null, which leaves all of them
     * at their defaults because str and numAt treat a null map as empty.
     */
    private UniversalCardContent(int version, boolean fallback, String tpl, String art,
                                String icon, String link, int[] bg, List<Phase> phases,
                                Map<String, Object> raw) {
        this.version = version;
        this.fallback = fallback;
        this.tpl = tpl;
        this.art = art;
        this.icon = icon;
        this.link = link;
        this.bg = bg;
        // A read-only view, so no phase can be added or removed through this field.
        this.phases = Collections.unmodifiableList(phases);
        // M2 fields — parsed only when present (otherwise defaults).
        this.ia = str(raw, "ia", "");
        this.ca = str(raw, "ca", "");
        this.la = str(raw, "la", "");
        this.atx = str(raw, "atx", "");
        this.ltx = str(raw, "ltx", "");
        this.lbg = str(raw, "lbg", "");
        this.cc = str(raw, "cc", "");
        this.lang = str(raw, "lang", "");
        this.tbg = str(raw, "tbg", "");
        this.tfg = str(raw, "tfg", "");
        // Null unless the key holds a list of exactly four numbers.
        this.atb = numAt(raw, "atb");
        this.ltb = numAt(raw, "ltb");
    }

    /**
     * One resolved frame: the phase active at a given instant with its
     * effective art, background and substituted texts.
     */
    public static final class Frame {
        /** Index into the content's phases. */
        public final int phaseIndex;
        /**
         * Receives frameAt's endStyle: true when the end is forced or now has reached the event
         * end.
         */
        public final boolean afterEnd;
        /**
         * Receives the chosen phase's own end flag, independent of the clock.
         */
        public final boolean endStyle;
        public final String tpl;
        /** Effective art: phase override else card default. */
        public final String art;
        public final String icon;
        public final String link;
        /** Effective bg gradient: phase override else card bg else default for the art. */
        public final int bgTop;
        public final int bgBottom;
        /** true iff the resolved bg came from a phase or card {@code bg} (vs the art default). */
        public final boolean bgExplicit;
        /** Empty for an end phase. */
        public final String pill;
        /** Placeholders already substituted. */
        public final String title;
        public final String subtitle;
        /** 'cd', 'txt' or 'none'. */
        public final String valueMode;
        /** The phase's vt with placeholders substituted. */
        public final String valueText;
        /** Epoch-seconds countdown target; the current time once the event is over. */
        public final long countdownTargetSec;
        /** Per-frame transition marker: phaseIndex + style. */
        public final String key;

        Frame(int phaseIndex, boolean afterEnd, boolean endStyle, String tpl, String art,
              String icon, String link, int bgTop, int bgBottom, boolean bgExplicit, String pill,
              String title, String subtitle, String valueMode, String valueText,
              long countdownTargetSec) {
            this.phaseIndex = phaseIndex;
            this.afterEnd = afterEnd;
            this.endStyle = endStyle;
            this.tpl = tpl;
            this.art = art;
            this.icon = icon;
            this.link = link;
            this.bgTop = bgTop;
            this.bgBottom = bgBottom;
            this.bgExplicit = bgExplicit;
            this.pill = pill;
            this.title = title;
            this.subtitle = subtitle;
            this.valueMode = valueMode;
            this.valueText = valueText;
            this.countdownTargetSec = countdownTargetSec;
            // Built from afterEnd, so phase 2 gives 2:live before the end and 2:end after it; a
            // change of phase or of end state changes the key.
            this.key = phaseIndex + (afterEnd ? ":end" : ":live");
        }
    }

    /** Default background colours for an art token; {@link #DEFAULT_BG} for others. */
    public static int[] defaultBgForArt(String art) {
        if (ART_DIAMONDBATTLE.equals(art)) {
            return new int[]{0xFF8A39A3, 0xFFA0388B};
        }
        if (ART_RANK_MEDAL.equals(art)) {
            return new int[]{0xFF6B5CC2, 0xFF2775A7};
        }
        if (ART_REDRAIN_TUE.equals(art)) {
            return new int[]{0xFFB6892F, 0xFFBA973D};
        }
        if (ART_REDRAIN_THU.equals(art)) {
            return new int[]{0xFF2CB0EB, 0xFF1CAFF6};
        }
        return new int[]{DEFAULT_BG[0], DEFAULT_BG[1]};
    }

    /**
     * A null link yields false without reaching the matcher.
     */
    public static boolean isReservedLinkScene(String link) {
        return link != null && RESERVED_LINK.matcher(link).matches();
    }

    /**
     * Decodes with UniversalCardJson.parseObject and hands the map to the overload below, so all
     * of its rules apply.
     */
    public static UniversalCardContent parse(String json) {
        return parse(UniversalCardJson.parseObject(json));
    }

    /**
     * Builds either a fallback card or a normal one, each with at least one phase. link and the
     * phases are read before the version check, so a fallback keeps the link and the title of the
     * first phase after sorting.
     */
    public static UniversalCardContent parse(Map<String, Object> o) {
        String link = UniversalCardJson.optString(o, "link", "");
        List<Phase> phases = parsePhases(UniversalCardJson.optArray(o, "ph"));
        // An absent v counts as SUPPORTED_VERSION, so unversioned content is parsed normally.
        long v = UniversalCardJson.optLong(o, "v", SUPPORTED_VERSION);
        // Missing content or an unsupported version degrades to a fallback card
        // that keeps only the first phase's title.
        if (o == null || v > SUPPORTED_VERSION || v < 1) {
            String title = phases.isEmpty() ? "" : phases.get(0).t;
            List<Phase> fake = new ArrayList<Phase>();
            // The single synthetic phase repeats the title as lt, so the lock-screen title
            // matches; val none and to -1 mean no countdown of its own.
            fake.add(new Phase(0L, false, "", title, "", VAL_NONE, -1L, "", "none", "", null, null, "", title, ""));
            // Clamping before the cast stops a huge long from wrapping into an unrelated int.
            return new UniversalCardContent((int) Math.max(0, Math.min(v, Integer.MAX_VALUE)),
                    true, TPL_UNIFIED, "", ICON_APP, link, null, fake, null);
        }

        String tpl = UniversalCardJson.optString(o, "tpl", TPL_UNIFIED);
        if (!TPL_BANNER.equals(tpl) && !TPL_ISLAND.equals(tpl)) {
            // Absent or unknown tpl renders as the unified view.
            tpl = TPL_UNIFIED;
        }
        String art = normalizeArt(UniversalCardJson.optString(o, "art", ""));
        String icon = UniversalCardJson.optString(o, "icon", "");
        if (icon.length() == 0) {
            icon = ICON_APP;
        }
        // o cannot be null here because the null case returned above.
        int[] bg = parseBg(o.get("bg"));
        // Adds one blank phase, so phaseIndexAt and frameAt always have index 0 to return.
        if (phases.isEmpty()) {
            phases.add(new Phase(0L, false, "", "", "", VAL_NONE, -1L, "", "none", "", null, null, "", "", ""));
        }
        // The cast is exact here because v lies in 1..SUPPORTED_VERSION.
        return new UniversalCardContent((int) v, false, tpl, art, icon, link, bg, phases, o);
    }

    /** {@code bg:[fromHex,toHex]} → ARGB pair; null when absent or malformed. */
    static int[] parseBg(Object v) {
        // Entries after the first two are ignored. A non-list, a short list, a non-string entry or
        // a bad hex string all yield null, and if either colour fails both are discarded.
        if (!(v instanceof List)) {
            return null;
        }
        List<Object> l = (List<Object>) v;
        if (l.size() < 2 || !(l.get(0) instanceof String) || !(l.get(1) instanceof String)) {
            return null;
        }
        Integer top = parseHex((String) l.get(0));
        Integer bottom = parseHex((String) l.get(1));
        return top == null || bottom == null ? null : new int[]{top, bottom};
    }

    /** '#2544F9' / '2544F9' → opaque ARGB int; null when malformed. */
    static Integer parseHex(String s) {
        if (s == null || !HEX6.matcher(s).matches()) {
            return null;
        }
        // The mask makes the colour fully opaque; six hex digits never exceed the int range, so
        // parseInt cannot overflow.
        return Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16) | 0xFF000000;
    }

    /**
     * Returns the same string for a known token and '' for anything else, including null.
     */
    static String normalizeArt(String art) {
        if (ART_HAPPYHOUR.equals(art) || ART_DIAMONDBATTLE.equals(art) || ART_RANK_MEDAL.equals(art)
                || ART_REDRAIN_TUE.equals(art) || ART_REDRAIN_THU.equals(art)) {
            return art;
        }
        // Unknown art → no art.
        return "";
    }

    /**
     * Skips non-object entries and gives each field a default, then sorts, truncates and anchors
     * the list at 0. A null array yields an empty mutable list, so parse can add its blank phase.
     */
    private static List<Phase> parsePhases(List<Object> raw) {
        List<Phase> out = new ArrayList<Phase>();
        if (raw == null) {
            return out;
        }
        for (Object item : raw) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> m = (Map<String, Object>) item;
            // Negative offsets are clamped to 0, so no phase begins before the event start.
            long at = Math.max(0L, UniversalCardJson.optLong(m, "at", 0L));
            boolean end = UniversalCardJson.optLong(m, "end", 0L) == 1L
                    || Boolean.TRUE.equals(m.get("end"));
            String val = UniversalCardJson.optString(m, "val", VAL_NONE);
            if (!VAL_COUNTDOWN.equals(val) && !VAL_TEXT.equals(val)) {
                val = VAL_NONE;
            }
            // An absent to stays -1, so countdownTargetSec falls back to the next phase; a present
            // value is clamped to 0 or more, so to = 0 targets the event start itself.
            long to = UniversalCardJson.has(m, "to")
                    ? Math.max(0L, UniversalCardJson.optLong(m, "to", 0L)) : -1L;
            String pill = UniversalCardJson.optString(m, "pill", "");
            // Null means the phase inherits the card art; a present but unknown art becomes '',
            // which shows no art for this phase.
            String art = UniversalCardJson.has(m, "art")
                    ? normalizeArt(UniversalCardJson.optString(m, "art", "")) : null;
            // is defaults to the phase's pill. lt and ld default to the t and d read from the same
            // map, so a phase without lock-screen texts repeats its main ones.
            out.add(new Phase(
                    at,
                    end,
                    pill,
                    UniversalCardJson.optString(m, "t", ""),
                    UniversalCardJson.optString(m, "s", ""),
                    val,
                    to,
                    UniversalCardJson.optString(m, "vt", ""),
                    UniversalCardJson.optString(m, "bar", "none"),
                    UniversalCardJson.optString(m, "is", pill),
                    parseBg(m.get("bg")),
                    art,
                    str(m, "d", ""),
                    str(m, "lt", UniversalCardJson.optString(m, "t", "")),
                    str(m, "ld", str(m, "d", ""))));
        }
        // Collections.sort is stable, so phases with equal at keep their JSON order, and the later
        // of them wins in phaseIndexAt.
        Collections.sort(out, new Comparator<Phase>() {
            @Override
            public int compare(Phase a, Phase b) {
                return a.at < b.at ? -1 : (a.at == b.at ? 0 : 1);
            }
        });
        // Truncation comes after sorting, so the earliest MAX_PHASES phases survive.
        while (out.size() > MAX_PHASES) {
            out.remove(out.size() - 1);
        }
        // The first phase always starts at 0.
        if (!out.isEmpty() && out.get(0).at != 0L) {
            Phase p = out.get(0);
            out.set(0, new Phase(0L, p.end, p.pill, p.t, p.s, p.val, p.to, p.vt,
                    p.bar, p.is, p.bg, p.art, p.d, p.lt, p.ld));
        }
        return out;
    }

    /**
     * Returns def for a null map, a missing key or any non-String value.
     */
    private static String str(Map<String, Object> m, String k, String def) {
        Object v = m == null ? null : m.get(k);
        return v instanceof String ? (String) v : def;
    }

    /** A list of exactly four numbers; null otherwise. */
    private static double[] numAt(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (!(v instanceof List)) return null;
        List<Object> l = (List<Object>) v;
        if (l.size() != 4) return null;
        double[] r = new double[4];
        for (int i = 0; i < 4; i++) {
            // One non-number entry rejects the whole list rather than leaving a zero in its place.
            if (!(l.get(i) instanceof Number)) return null;
            r[i] = ((Number) l.get(i)).doubleValue();
        }
        return r;
    }

    /** Addition that saturates at {@link Long#MAX_VALUE} instead of overflowing. */
    private static long safeAdd(long a, long b) {
        // Only a positive b is guarded, which covers every use here because at and to are never
        // negative. For a = Long.MAX_VALUE - 10 and b = 60 the result is Long.MAX_VALUE.
        return b > 0 && a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /** The phase index active at {@code now}; the last end phase (or last phase) once over. */
    public int phaseIndexAt(long startSec, long endSec, long nowSec, boolean forceEnd) {
        // Once over, a terminal phase is preferred: phases [live, end, live] give index 1, and
        // with no end phase the result is the last index.
        if (forceEnd || nowSec >= endSec) {
            for (int i = phases.size() - 1; i >= 0; i--) {
                if (phases.get(i).end) {
                    return i;
                }
            }
            return phases.size() - 1;
        }
        // Starting at 0 makes a time before the event start show the first phase.
        int idx = 0;
        for (int i = 0; i < phases.size(); i++) {
            // Phases are sorted, so the loop leaves idx at the last phase already begun. For start
            // 1000, phases at 0 and 600 and now 1700, both starts are reached and idx is 1.
            if (safeAdd(startSec, phases.get(i).at) <= nowSec) {
                idx = i;
            }
        }
        return idx;
    }

    /**
     * Countdown target for a phase: start + {@code to} when set, else the next
     * phase's start, else the event end.
     */
    public long countdownTargetSec(int phaseIndex, long startSec, long endSec) {
        // phaseIndex must be a valid index. For start 1000 and to 900 the target is 1900; with to
        // = -1 and a next phase at 600 it is 1600; for the last phase without to it is endSec.
        Phase p = phases.get(phaseIndex);
        if (p.to >= 0) {
            return safeAdd(startSec, p.to);
        }
        return phaseIndex + 1 < phases.size()
                ? safeAdd(startSec, phases.get(phaseIndex + 1).at)
                : endSec;
    }

    /**
     * The next phase start or event end strictly after {@code now}, or
     * {@link Long#MAX_VALUE} when there is none or the end is forced.
     */
    public long nextTransitionSec(long startSec, long endSec, long nowSec, boolean forceEnd) {
        if (forceEnd) {
            return Long.MAX_VALUE;
        }
        // For start 1000, phases at 0 and 600, end 2000 and now 1200, the result is 1600. At now
        // 1700 it is 2000, and at or after the end with no later phase it stays Long.MAX_VALUE.
        long next = Long.MAX_VALUE;
        for (Phase p : phases) {
            long at = safeAdd(startSec, p.at);
            if (at > nowSec && at < next) {
                next = at;
            }
        }
        if (endSec > nowSec && endSec < next) {
            next = endSec;
        }
        return next;
    }

    /**
     * The frame shown at {@code nowSec}, with placeholders substituted from
     * {@code vals}.
     */
    public Frame frameAt(long startSec, long endSec, long nowSec, boolean forceEnd,
                          Map<String, String> vals) {
        // This event-over state is passed as Frame.afterEnd, while Frame.endStyle receives the
        // phase's own end flag.
        boolean endStyle = forceEnd || nowSec >= endSec;
        int idx = phaseIndexAt(startSec, endSec, nowSec, forceEnd);
        Phase p = phases.get(idx);
        // A phase art of '' is non-null, so it overrides the card art with no art.
        String art = p.art != null ? p.art : this.art;
        int[] bg = p.bg != null ? p.bg : this.bg;
        // Taken before the default is filled in, so callers can tell an explicit bg from an
        // art-derived one.
        boolean bgExplicit = bg != null;
        if (bg == null) {
            bg = defaultBgForArt(art);
        }
        // After the end the countdown target is the current time, so it stops.
        long target = endStyle ? nowSec : countdownTargetSec(idx, startSec, endSec);
        // The pill is blanked for an end phase. val passes unchanged because parsePhases already
        // limited it to cd, txt or none. d, lt, ld, bar and is do not reach the frame.
        return new Frame(idx, endStyle, p.end, tpl, art, icon, link,
                bg[0], bg[1], bgExplicit, p.end ? "" : p.pill,
                substitute(p.t, vals), substitute(p.s, vals),
                p.val, substitute(p.vt, vals), target);
    }

    /** Replace {placeholder} tokens; unknown keys → ''. */
    public static String substitute(String text, Map<String, String> vals) {
        // Text without a brace is returned as is, skipping the regex; null becomes ''.
        if (text == null || text.indexOf('{') < 0) {
            return text == null ? "" : text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = vals == null ? null : vals.get(m.group(1));
            // quoteReplacement keeps $ and backslashes in values literal. For example, {n} left
            // with n = 3$ becomes 3$ left, and a missing n gives ' left'.
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

}
