/*
 * Parses a text schedule for timed windows and answers, for a given instant, which window is open
 * now and when the next one starts. A rule takes one of three forms: "every:<period> <offset>" in
 * seconds counted from the epoch, "weekly:<days> <times>", or "daily <times>". Wall-clock times
 * are read in the Asia/Taipei zone. parse fills exactly one shape of the private fields, and
 * isEveryRule picks the arithmetic path over the calendar path. The calendar path lists the start
 * times near the instant with candidateStarts, then filters them.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RedRainScheduleRule {

    public static final String TIME_ZONE_ID = "Asia/Taipei";
    public static final long MIN_EVERY_PERIOD_SECONDS = 120;
    public static final long MAX_EVERY_PERIOD_SECONDS = 24 * 60 * 60;
    private static final Pattern EVERY_PATTERN =
            Pattern.compile("^every:(\\d+)\\s+(\\d+)$");
    private static final Pattern TIME_PATTERN =
            Pattern.compile("^(\\d{1,2}):(\\d{2})$");

    /**
     * An interval in epoch milliseconds; currentWindow builds it so startMs is inclusive and endMs
     * is exclusive.
     */
    public static final class Window {
        public final long startMs;
        public final long endMs;

        public Window(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    private static final class WallTime {
        final int hour;
        final int minute;

        WallTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

    /**
     * Calendar.DAY_OF_WEEK constants without duplicates; null for daily and every rules, which is
     * read as "any day".
     */
    private final int[] daysOfWeek;
    /**
     * Null only for every rules, which is the test isEveryRule uses.
     */
    private final List<WallTime> times;
    /**
     * Zero for weekly and daily rules; parse keeps it within 120 to 86400 for every rules, so
     * floorDiv never divides by zero.
     */
    private final long everyPeriodSeconds;
    private final long everyOffsetSeconds;

    private RedRainScheduleRule(int[] daysOfWeek,
                                List<WallTime> times,
                                long everyPeriodSeconds,
                                long everyOffsetSeconds) {
        this.daysOfWeek = daysOfWeek;
        this.times = times;
        this.everyPeriodSeconds = everyPeriodSeconds;
        this.everyOffsetSeconds = everyOffsetSeconds;
    }

    /**
     * Returns null for null input, an unknown prefix or any part that fails to parse, so callers
     * get either a complete rule or nothing. Example: "every:600 60" gives cycles starting at
     * epoch second 60, 660, 1260 and so on.
     */
    public static RedRainScheduleRule parse(String value) {
        if (value == null) return null;
        String scheduleValue = value.trim();
        if (scheduleValue.startsWith("every:")) {
            Matcher matcher = EVERY_PATTERN.matcher(scheduleValue);
            // The pattern needs whitespace between the two numbers and allows nothing else after
            // them.
            if (!matcher.matches()) return null;
            try {
                long period = Long.parseLong(matcher.group(1));
                long offset = Long.parseLong(matcher.group(2));
                if (period < MIN_EVERY_PERIOD_SECONDS
                        || period > MAX_EVERY_PERIOD_SECONDS
                        || offset < 0
                        || offset >= period) {
                    return null;
                }
                return new RedRainScheduleRule(
                        null, null, period, offset);
            } catch (NumberFormatException e) {
                // Reached when a digit string overflows a long.
                return null;
            }
        }
        if (scheduleValue.startsWith("weekly:")) {
            // Everything up to the first space is the day list and the rest is the time list, for
            // example "weekly:MON,FRI 20:00, 21:30". A body with no space, or one that starts with
            // a space, fails here.
            String body = scheduleValue.substring(7).trim();
            int separator = body.indexOf(' ');
            if (separator <= 0) return null;
            int[] days = parseDays(body.substring(0, separator));
            List<WallTime> list = parseTimes(body.substring(separator + 1));
            if (days == null || days.length == 0 || list == null || list.isEmpty()) {
                return null;
            }
            return new RedRainScheduleRule(days, list, 0, 0);
        }
        if (scheduleValue.startsWith("daily")) {
            String body = scheduleValue.substring(5).trim();
            if (body.length() == 0) return null;
            List<WallTime> list = parseTimes(body);
            if (list == null || list.isEmpty()) return null;
            return new RedRainScheduleRule(null, list, 0, 0);
        }
        return null;
    }

    private static int[] parseDays(String value) {
        String[] parts = value.split(",");
        List<Integer> days = new ArrayList<Integer>();
        for (String part : parts) {
            // Day names are matched case-insensitively; a single unknown name rejects the whole
            // list.
            Integer day = dayOfWeek(
                    part.trim().toUpperCase(Locale.US));
            if (day == null) return null;
            if (!days.contains(day)) days.add(day);
        }
        int[] result = new int[days.size()];
        for (int i = 0; i < days.size(); i++) {
            result[i] = days.get(i);
        }
        return result;
    }

    private static List<WallTime> parseTimes(String value) {
        String[] parts = value.split(",");
        List<WallTime> result = new ArrayList<WallTime>();
        for (String part : parts) {
            // Each time is trimmed first, so spaces after commas are allowed; the minute must have
            // two digits but the hour may have one, as in "9:05".
            Matcher matcher = TIME_PATTERN.matcher(part.trim());
            if (!matcher.matches()) return null;
            try {
                int hour = Integer.parseInt(matcher.group(1));
                int minute = Integer.parseInt(matcher.group(2));
                if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return null;
                result.add(new WallTime(hour, minute));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }

    private static Integer dayOfWeek(String value) {
        if ("MON".equals(value)) return Calendar.MONDAY;
        if ("TUE".equals(value)) return Calendar.TUESDAY;
        if ("WED".equals(value)) return Calendar.WEDNESDAY;
        if ("THU".equals(value)) return Calendar.THURSDAY;
        if ("FRI".equals(value)) return Calendar.FRIDAY;
        if ("SAT".equals(value)) return Calendar.SATURDAY;
        if ("SUN".equals(value)) return Calendar.SUNDAY;
        return null;
    }

    /**
     * Returns the window that contains nowMs, or null. Every rules: with period 600, offset 60,
     * now 1000 s, floorDiv(940, 600) gives 1, so the cycle starts at 660; a 400 s duration covers
     * 660 to 1060 and is returned, while a 300 s duration ends at 960 and gives null. Only that
     * most recent cycle start is tested.
     */
    public Window currentWindow(long nowMs, long durationSeconds) {
        if (durationSeconds <= 0) return null;
        long durationMs = durationSeconds * 1000L;
        if (isEveryRule()) {
            long nowSeconds = nowMs / 1000L;
            long index = Math.floorDiv(
                    nowSeconds - everyOffsetSeconds, everyPeriodSeconds);
            long cycleSeconds = index * everyPeriodSeconds + everyOffsetSeconds;
            if (nowSeconds >= cycleSeconds
                    && nowSeconds < cycleSeconds + durationSeconds) {
                return new Window(
                        cycleSeconds * 1000L,
                        (cycleSeconds + durationSeconds) * 1000L);
            }
            return null;
        }
        Window current = null;
        for (long startMs : candidateStarts(nowMs)) {
            if (startMs <= nowMs && nowMs < startMs + durationMs) {
                // When windows overlap, the latest start that still covers now is kept.
                if (current == null || startMs > current.startMs) {
                    current = new Window(startMs, startMs + durationMs);
                }
            }
        }
        return current;
    }

    public boolean isEveryRule() {
        return times == null;
    }

    /**
     * Returns the first start strictly after nowMs, or -1 when the duration is not positive or no
     * candidate lies ahead.
     */
    public long nextStartMs(long nowMs, long durationSeconds) {
        if (durationSeconds <= 0) return -1;
        if (isEveryRule()) {
            long nowSeconds = nowMs / 1000L;
            long index = Math.floorDiv(
                    nowSeconds - everyOffsetSeconds, everyPeriodSeconds);
            long nextSeconds = index * everyPeriodSeconds + everyOffsetSeconds;
            // A start equal to now is moved one period on, so now = 660 s with period 600 and
            // offset 60 yields 1260 s.
            if (nextSeconds <= nowSeconds) nextSeconds += everyPeriodSeconds;
            return nextSeconds * 1000L;
        }
        long next = -1;
        for (long startMs : candidateStarts(nowMs)) {
            if (startMs > nowMs && (next < 0 || startMs < next)) {
                next = startMs;
            }
        }
        return next;
    }

    // Start times on every matching day from 8 days before to 8 days after nowMs.
    private List<Long> candidateStarts(long nowMs) {
        List<Long> result = new ArrayList<Long>();
        // Midnight is taken in the rule's own zone, so day boundaries follow Taipei time and not
        // the device zone.
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
        midnight.setTimeInMillis(nowMs);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Seventeen days around today always include a matching weekday both before and after now.
        // Windows that started more than eight days back are never seen by currentWindow.
        for (int offset = -8; offset <= 8; offset++) {
            // Each day is cloned from midnight so that add and set calls never change the shared
            // base.
            Calendar day = (Calendar) midnight.clone();
            day.add(Calendar.DAY_OF_YEAR, offset);
            if (daysOfWeek == null
                    || containsDay(daysOfWeek, day.get(Calendar.DAY_OF_WEEK))) {
                for (WallTime time : times) {
                    Calendar candidate = (Calendar) day.clone();
                    candidate.set(Calendar.HOUR_OF_DAY, time.hour);
                    candidate.set(Calendar.MINUTE, time.minute);
                    candidate.set(Calendar.SECOND, 0);
                    candidate.set(Calendar.MILLISECOND, 0);
                    result.add(candidate.getTimeInMillis());
                }
            }
        }
        return result;
    }

    private static boolean containsDay(int[] days, int day) {
        for (int item : days) {
            if (item == day) return true;
        }
        return false;
    }
}
