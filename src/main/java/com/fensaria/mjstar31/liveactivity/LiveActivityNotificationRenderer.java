/*
 * Builds and shows ongoing status notifications for timed events and for rank progress, each drawn
 * with a custom collapsed layout and a custom expanded layout chosen by the record's scenario.
 * post first makes sure the channel exists and asks postingBlockReason whether showing is allowed,
 * then branches. Red-rain scenarios go to postRedRain, which reparses the record's stored state
 * JSON. Every other scenario reads the payload state and becomes a rank card, a happy-hour card or
 * a diamond-battle card. Each branch turns the state into a DiamondText or RankText holder, fills
 * both layouts from it, attaches a public version with a localized title, and hands the result
 * over under the record's tag and id. Failures never escape post; they come back as a PostResult
 * whose reason string notificationState also reuses.
 */
package com.fensaria.mjstar31.liveactivity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fensaria.mjstar31.R;
import com.fensaria.mjstar31.mjstar31;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveActivityNotificationRenderer {
    /**
     * Current channel id; ensureChannel creates it once, and postingBlockReason reports
     * "channel_missing" while it is absent.
     */
    public static final String CHANNEL_ID = "aio_live_activity_v2";
    public static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    /**
     * Older channel id that ensureChannel deletes whenever it is still registered.
     */
    public static final String LEGACY_CHANNEL_ID = "aio_live_activity_v1";

    /**
     * Result of one post attempt: posted is true only through posted(); reason is "posted" or a
     * skip string such as "permission_denied", "notify_failed", "state_invalid", or any value
     * postingBlockReason returns.
     */
    public static final class PostResult {
        public final boolean posted;
        public final String reason;

        private PostResult(boolean posted, String reason) {
            this.posted = posted;
            this.reason = reason;
        }

        static PostResult posted() {
            return new PostResult(true, "posted");
        }

        static PostResult skipped(String reason) {
            return new PostResult(false, reason);
        }
    }

    /**
     * Runs only on API 26 and up, where channels exist. It removes the legacy channel first, then
     * returns early if the current channel already exists, so a user's later changes to that
     * channel are never overwritten. A new channel gets default importance, no sound, no
     * vibration, no badge and private lock-screen visibility.
     */
    public void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Deleting the legacy channel is wrapped so that a runtime failure there cannot stop the
        // current channel from being created.
        if (manager.getNotificationChannel(LEGACY_CHANNEL_ID) != null) {
            try {
                manager.deleteNotificationChannel(LEGACY_CHANNEL_ID);
            } catch (RuntimeException ignored) {
                // Best effort.
            }
        }
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return;

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.live_activity_channel_name),
                CHANNEL_IMPORTANCE);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Builds and shows the notification for one record; nowMs is the wall-clock reference for
     * every remaining-time calculation and must use the same millisecond scale as
     * record.expiresAtMs. A SecurityException maps to "permission_denied" and any other runtime
     * failure maps to "notify_failed", so callers only inspect the returned reason.
     */
    public PostResult post(Context context,
                           LiveActivityRegistry.Record record,
                           LiveActivityPayload payload,
                           long nowMs) {
        try {
            // The channel is ensured before the block check; otherwise a first call would always
            // stop at "channel_missing".
            ensureChannel(context);
            String reason = postingBlockReason(context);
            if (reason != null) {
                return PostResult.skipped(reason);
            }

            // Base configuration shared by every scenario, including the red-rain path. The
            // boolean argument is true only on API 34 and up, and the tap action comes from
            // buildPendingIntent for this activity and scenario.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setOngoing(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSound(null)
                    .setVibrate(new long[0])
                    .setDefaults(0)
                    .setCategory(NotificationCompat.CATEGORY_STATUS)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setContentIntent(buildPendingIntent(context, record.activityId, record.scenario));
            // Red-rain scenarios leave here with the partly built builder; that path reads
            // record.stateJson and never consults payload.
            if (LiveActivityPayload.isRedRainScenario(record.scenario)) {
                return postRedRain(builder, context, record, nowMs);
            }

            // Time left until the record expires, floored at 0. For example, expiresAtMs 1,000,000
            // and nowMs 940,000 give 60,000. The value is passed to the builder only when
            // positive.
            long remainingMs = differenceClamp(record.expiresAtMs, nowMs);
            if (remainingMs > 0L) {
                builder.setTimeoutAfter(remainingMs);
            }
            JSONObject state = payload.state;
            // Scenario dispatch: "rankmatch" and "happyhour" are matched exactly, and any other
            // non-red-rain scenario falls through to the diamond-battle layouts.
            if ("rankmatch".equals(record.scenario)) {
                // The rank title and the score line are also handed to the builder alongside the
                // custom views.
                RankText text = rankText(context, state);
                builder.setContentTitle(text.title).setContentText(text.score);
                RemoteViews collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_rankmatch_collapsed);
                RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_rankmatch_expanded);
                applyRankCollapsed(collapsed, state, text);
                applyRankExpanded(context, expanded, state, text);
                applyCustomViews(builder, collapsed, expanded);
            } else if ("happyhour".equals(record.scenario)) {
                // The happy-hour title and the formatted static time go to the builder; the views
                // later show a live countdown instead of the static time.
                DiamondText text = happyHourText(context, state, record.expiresAtMs, nowMs);
                builder.setContentTitle(text.title).setContentText(text.staticTime);
                RemoteViews collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_happyhour_collapsed);
                RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_happyhour_expanded);
                applyHappyHour(context, collapsed, state, text, false);
                applyHappyHour(context, expanded, state, text, true);
                applyCustomViews(builder, collapsed, expanded);
            } else {
                DiamondText text = diamondText(context, state, record.expiresAtMs, nowMs);
                builder.setContentTitle(text.title).setContentText(text.staticTime);
                RemoteViews collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_diamondbattle_collapsed);
                RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.notification_live_activity_diamondbattle_expanded);
                applyDiamond(collapsed, state, text, R.id.live_activity_diamond_value, R.id.live_activity_diamond_chronometer);
                applyDiamondExpanded(context, expanded, state, text);
                applyCustomViews(builder, collapsed, expanded);
            }

            // The default public title follows the same three-way split as the layouts above.
            String defaultPublicTitle = "rankmatch".equals(record.scenario)
                    ? context.getString(R.string.live_activity_public_rankmatch)
                    : "happyhour".equals(record.scenario)
                    ? context.getString(R.string.live_activity_public_happyhour)
                    : context.getString(R.string.live_activity_public_diamondbattle);
            // A non-empty "text_public_title" in the state replaces the localized default.
            String publicTitle = localeText(state, "text_public_title", defaultPublicTitle);
            // A separate public-visibility notification carries only the public title and an empty
            // second text. It is built and attached to the main builder.
            builder.setPublicVersion(new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(publicTitle)
                    .setContentText("")
                    .setCategory(NotificationCompat.CATEGORY_STATUS)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build());

            // The finished notification is handed over with the record's tag and id; cancel uses
            // the same pair to remove it.
            NotificationManagerCompat.from(context).notify(
                    record.notificationTag,
                    record.notificationId,
                    builder.build());
            return PostResult.posted();
        } catch (SecurityException ignored) {
            return PostResult.skipped("permission_denied");
        } catch (RuntimeException ignored) {
            return PostResult.skipped("notify_failed");
        }
    }

    /**
     * Red-rain variant of post, reached with the base builder already configured. State comes from
     * record.stateJson, and a null value is read as "{}". Malformed JSON returns "state_invalid"
     * before anything is handed over. The same exception mapping as post applies.
     */
    private PostResult postRedRain(NotificationCompat.Builder builder,
                                   Context context,
                                   LiveActivityRegistry.Record record,
                                   long nowMs) {
        try {
            JSONObject state;
            try {
                state = new JSONObject(record.stateJson == null ? "{}" : record.stateJson);
            } catch (JSONException ignored) {
                return PostResult.skipped("state_invalid");
            }
            // Same expiry handling as post: the remaining time reaches the builder only when it is
            // positive.
            long remainingMs = differenceClamp(record.expiresAtMs, nowMs);
            if (remainingMs > 0L) {
                builder.setTimeoutAfter(remainingMs);
            }
            DiamondText text = redRainText(context, state, record.expiresAtMs, nowMs);
            builder.setContentTitle(text.title).setContentText(text.cardSubtitle);
            RemoteViews collapsed = new RemoteViews(
                    context.getPackageName(), R.layout.notification_live_activity_redrain_collapsed);
            // "redrain_thu" selects the thu assets; every other red-rain scenario uses the tue
            // assets.
            boolean redrainThu = "redrain_thu".equals(record.scenario);
            boolean compactExpanded = useCompactRedRainLayout(context);
            // Picks one of four expanded layouts from the scenario and from whether the screen is
            // narrow.
            int expandedLayout = redrainThu
                    ? (compactExpanded
                    ? R.layout.notification_live_activity_redrain_expanded_thu_compact
                    : R.layout.notification_live_activity_redrain_expanded_thu)
                    : (compactExpanded
                    ? R.layout.notification_live_activity_redrain_expanded_tue_compact
                    : R.layout.notification_live_activity_redrain_expanded_tue);
            RemoteViews expanded = new RemoteViews(context.getPackageName(), expandedLayout);
            // The expanded artwork is the same for thu regardless of width. For tue, the "full"
            // artwork is chosen when the compact layout is in use.
            int artwork = redrainThu
                    ? R.drawable.live_activity_art_redrain_thu
                    : (compactExpanded
                    ? R.drawable.live_activity_art_redrain_tue_full
                    : R.drawable.live_activity_art_redrain_tue);
            int icon = "redrain_thu".equals(record.scenario)
                    ? R.drawable.live_activity_icon_redrain_thu
                    : R.drawable.live_activity_icon_redrain_tue;
            // The background is applied to the root of both layouts, so the collapsed and expanded
            // cards match.
            int background = "redrain_thu".equals(record.scenario)
                    ? R.drawable.live_activity_card_redrain_thu
                    : R.drawable.live_activity_card_redrain;
            collapsed.setInt(R.id.live_activity_redrain_root, "setBackgroundResource", background);
            expanded.setInt(R.id.live_activity_redrain_root, "setBackgroundResource", background);
            applyRedRain(collapsed, text, icon, false);
            applyRedRain(expanded, text, artwork, true);
            applyCustomViews(builder, collapsed, expanded);
            // The dismissal broadcast from buildRedRainDeleteIntent is attached only on this path;
            // the other scenarios never get it.
            builder.setDeleteIntent(buildRedRainDeleteIntent(context, record));
            String defaultPublicTitle = context.getString(R.string.live_activity_public_redrain);
            String publicTitle = localeText(state, "text_public_title", defaultPublicTitle);
            builder.setPublicVersion(new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(publicTitle)
                    .setContentText("")
                    .setCategory(NotificationCompat.CATEGORY_STATUS)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build());
            NotificationManagerCompat.from(context).notify(
                    record.notificationTag,
                    record.notificationId,
                    builder.build());
            return PostResult.posted();
        } catch (SecurityException ignored) {
            return PostResult.skipped("permission_denied");
        } catch (RuntimeException ignored) {
            return PostResult.skipped("notify_failed");
        }
    }

    /**
     * Reports "enabled" when nothing blocks showing, otherwise the block reason, or
     * "state_unavailable" if the check throws. Unlike post, it does not call ensureChannel, so
     * before any post it may report "channel_missing".
     */
    public String notificationState(Context context) {
        try {
            String reason = postingBlockReason(context);
            return reason == null ? "enabled" : reason;
        } catch (RuntimeException ignored) {
            return "state_unavailable";
        }
    }

    /**
     * Checks run in a fixed order, and the first failure wins. First comes the runtime permission
     * on API 33+, then an app-wide check, then, on API 26+, whether the channel exists and has not
     * been turned off. A null result means showing is allowed.
     */
    private String postingBlockReason(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return "permission_denied";
            }
        }
        // A false result from this app-wide check is reported as "app_notifications_disabled".
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return "app_notifications_disabled";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return "channel_state_unavailable";
            }
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                return "channel_missing";
            }
            // A channel the user switched off has IMPORTANCE_NONE; any other importance is treated
            // as allowed.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return "channel_disabled";
            }
        }
        return null;
    }

    /**
     * Attaches the collapsed and expanded views to the builder. On API 31 and up, an extra style
     * object is also attached.
     */
    private void applyCustomViews(NotificationCompat.Builder builder,
                                  RemoteViews collapsed,
                                  RemoteViews expanded) {
        builder.setCustomContentView(collapsed).setCustomBigContentView(expanded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
    }

    /**
     * Fills a diamond-battle view with a fixed image, the title and the countdown; the timeTextId
     * and timerId arguments choose which views receive the time.
     */
    private void applyDiamond(RemoteViews views,
                              JSONObject state,
                              DiamondText text,
                              int timeTextId,
                              int timerId) {
        views.setImageViewResource(R.id.live_activity_diamond_image, R.drawable.live_activity_diamondbattle);
        views.setTextViewText(R.id.live_activity_diamond_title, text.title);
        setDiamondTime(views, text, timeTextId, timerId);
    }

    /**
     * Expanded diamond card: the pill text can be overridden by "text_pill", and the subtitle
     * shows cardSubtitle, whose phase diamondText has already chosen.
     */
    private void applyDiamondExpanded(Context context,
                                      RemoteViews views,
                                      JSONObject state,
                                      DiamondText text) {
        String limited = context.getString(R.string.live_activity_unified_pill_limited);
        views.setTextViewText(R.id.live_activity_diamond_pill, localeText(state, "text_pill", limited));
        views.setTextViewText(R.id.live_activity_diamond_title, text.title);
        views.setTextViewText(R.id.live_activity_diamond_subtitle, text.cardSubtitle);
        setDiamondTime(views, text, R.id.live_activity_diamond_value, R.id.live_activity_diamond_chronometer);
    }

    /**
     * Two-phase countdown. "endTime" is in seconds and is converted to milliseconds; if it is
     * missing or not positive, expiresAtMs is used instead. When "battleEndTime" lies later and
     * now has passed the first end, the live strings replace the upcoming ones and the countdown
     * targets battleEndTime. For example, endTime 1000, battleEndTime 1600 and nowMs 1,200,000
     * give the live phase with 400,000 ms left, shown as "06:40".
     */
    private DiamondText diamondText(Context context, JSONObject state, long expiresAtMs, long nowMs) {
        String rawTitle = state == null ? "" : state.optString("title", "");
        String title = rawTitle.length() == 0
                ? context.getString(R.string.live_activity_diamondbattle_fallback_title) : rawTitle;
        String subtitle = context.getString(R.string.live_activity_diamondbattle_subtitle);
        String pill = context.getString(R.string.live_activity_diamondbattle_pill_label);
        String cardSubtitle = localeText(state, "text_upcoming_card",
                context.getString(R.string.live_activity_diamondbattle_card_subtitle_upcoming));
        long rawBattleEnd = state == null ? 0L : state.optLong("endTime", 0L);
        // Seconds above Long.MAX_VALUE / 1000 saturate instead of overflowing. Negative seconds
        // stay negative after multiplying and then fall back to expiresAtMs.
        long battleEndMs = rawBattleEnd > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : rawBattleEnd * 1000L;
        if (battleEndMs <= 0L) {
            battleEndMs = expiresAtMs;
        }
        long rawWindowEnd = state == null ? 0L : state.optLong("battleEndTime", 0L);
        // battleEndTime gets the same seconds-to-milliseconds conversion and saturation.
        long windowEndMs = rawWindowEnd > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : rawWindowEnd * 1000L;
        if (windowEndMs > battleEndMs && nowMs >= battleEndMs) {
            subtitle = context.getString(R.string.live_activity_diamondbattle_live_subtitle);
            pill = context.getString(R.string.live_activity_diamondbattle_live_pill_label);
            cardSubtitle = localeText(state, "text_live_card",
                    context.getString(R.string.live_activity_diamondbattle_card_subtitle_live));
            battleEndMs = windowEndMs;
        }
        long remains = differenceClamp(battleEndMs, nowMs);
        String staticTime = context.getString(R.string.live_activity_diamondbattle_static_time, formatRemaining(remains));
        return new DiamondText(
                title,
                subtitle,
                pill,
                battleEndMs,
                remains,
                staticTime,
                cardSubtitle);
    }

    /**
     * Card width in dp below which red rain switches to the compact expanded layout.
     */
    static final int REDRAIN_COMPACT_BELOW_CARD_DP = 300;

    /**
     * Uses the compact layout when the screen width is unknown (0 or less) or when the width minus
     * a horizontal inset is under 300 dp. The inset is 131 dp on one manufacturer's devices and
     * 100 dp elsewhere. For example, a 411 dp screen gives 311 (full layout) with the 100 inset,
     * but 280 (compact) with the 131 inset.
     */
    static boolean useCompactRedRainLayout(Context context) {
        int width = context.getResources().getConfiguration().screenWidthDp;
        if (width <= 0) return true;
        int horizontalInset = "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? 131 : 100;
        return width - horizontalInset < REDRAIN_COMPACT_BELOW_CARD_DP;
    }

    /**
     * Broadcast sent to RedRainAlarmReceiver with the scenario as "type" and the activity id as
     * "windowKey". The request code is derived from the activity id, so each activity keeps its
     * own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras on each repost.
     */
    private PendingIntent buildRedRainDeleteIntent(Context context,
                                                    LiveActivityRegistry.Record record) {
        Intent intent = new Intent(context, RedRainAlarmReceiver.class);
        intent.setAction("com.fensaria.mjstar31.liveactivity.REDRAIN_DISMISSED");
        intent.putExtra("type", record.scenario);
        intent.putExtra("windowKey", record.activityId);
        return PendingIntent.getBroadcast(
                context,
                stableRequestCode(record.activityId),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Red-rain text: the title and body fall back to localized defaults when empty, and
     * "text_pill" overrides the pill. The end time uses the same seconds-to-milliseconds
     * conversion and expiresAtMs fallback as diamondText. The subtitle is always empty, and
     * cardSubtitle is "text_subtitle" if present, otherwise the body.
     */
    private DiamondText redRainText(Context context, JSONObject state, long expiresAtMs, long nowMs) {
        String rawTitle = state == null ? "" : state.optString("title", "");
        String title = rawTitle.length() == 0
                ? context.getString(R.string.live_activity_redrain_fallback_title) : rawTitle;
        String rawBody = state == null ? "" : state.optString("body", "");
        if (rawBody.length() == 0) rawBody = context.getString(R.string.live_activity_redrain_fallback_body);
        String pill = localeText(state, "text_pill",
                context.getString(R.string.live_activity_unified_pill_limited));
        long rawEnd = state == null ? 0L : state.optLong("endTime", 0L);
        long endMs = rawEnd > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : rawEnd * 1000L;
        if (endMs <= 0L) endMs = expiresAtMs;
        long remains = differenceClamp(endMs, nowMs);
        String staticTime = context.getString(R.string.live_activity_redrain_static_time, formatRemaining(remains));
        return new DiamondText(title, "", pill, endMs, remains, staticTime,
                localeText(state, "text_subtitle", rawBody));
    }

    /**
     * The expanded view gets the artwork, pill and card subtitle; the collapsed view gets only the
     * icon. Both get the title and the countdown.
     */
    private void applyRedRain(RemoteViews views, DiamondText text, int artRes, boolean expanded) {
        if (expanded) {
            views.setImageViewResource(R.id.live_activity_redrain_art, artRes);
            views.setTextViewText(R.id.live_activity_redrain_pill, text.pillLabel);
            views.setTextViewText(R.id.live_activity_redrain_subtitle, text.cardSubtitle);
        } else {
            views.setImageViewResource(R.id.live_activity_redrain_icon, artRes);
        }
        views.setTextViewText(R.id.live_activity_redrain_title, text.title);
        setDiamondTime(views, text, R.id.live_activity_redrain_value, R.id.live_activity_redrain_chronometer);
    }

    /**
     * Shared by both happy-hour layouts: expanded adds the pill, which can be overridden by
     * "text_pill", and the card subtitle, while collapsed shows the launcher icon. Both get the
     * title and the countdown.
     */
    private void applyHappyHour(Context context,
                                RemoteViews views,
                                JSONObject state,
                                DiamondText text,
                                boolean expanded) {
        views.setTextViewText(R.id.live_activity_happyhour_title, text.title);
        if (expanded) {
            views.setTextViewText(
                    R.id.live_activity_happyhour_pill,
                    localeText(state, "text_pill",
                            context.getString(R.string.live_activity_unified_pill_limited)));
            views.setTextViewText(R.id.live_activity_happyhour_subtitle, text.cardSubtitle);
        } else {
            views.setImageViewResource(R.id.live_activity_happyhour_icon, R.mipmap.ic_launcher);
        }
        setDiamondTime(
                views,
                text,
                R.id.live_activity_happyhour_value,
                R.id.live_activity_happyhour_chronometer);
    }

    /**
     * Same end-time rule as red rain: "endTime" in seconds, saturated, falling back to expiresAtMs
     * when not positive. "text_subtitle" overrides the card subtitle.
     */
    private DiamondText happyHourText(Context context,
                                      JSONObject state,
                                      long expiresAtMs,
                                      long nowMs) {
        String rawTitle = state == null ? "" : state.optString("title", "");
        String title = rawTitle.length() == 0
                ? context.getString(R.string.live_activity_happyhour_fallback_title)
                : rawTitle;
        String subtitle = context.getString(R.string.live_activity_happyhour_subtitle);
        String pill = context.getString(R.string.live_activity_happyhour_pill_label);
        long rawEnd = state == null ? 0L : state.optLong("endTime", 0L);
        long endMs = rawEnd > Long.MAX_VALUE / 1000L ? Long.MAX_VALUE : rawEnd * 1000L;
        if (endMs <= 0L) endMs = expiresAtMs;
        long remains = differenceClamp(endMs, nowMs);
        String staticTime = context.getString(
                R.string.live_activity_happyhour_static_time,
                formatRemaining(remains));
        String cardSubtitle = localeText(state, "text_subtitle",
                context.getString(R.string.live_activity_happyhour_card_subtitle));
        return new DiamondText(title, subtitle, pill, endMs, remains, staticTime, cardSubtitle);
    }

    /**
     * Negative scores are clamped to 0, and the target is current plus pointsToNextTier, capped by
     * safeAdd. For example, 750 and 250 give a target of 1000 and a progress of 75.
     * pointsToNextTier of 0 selects the max-tier strings. State templates may use {tier}, {next}
     * and {points}, which are replaced after the template is chosen.
     */
    private RankText rankText(Context context, JSONObject state) {
        long current = state == null ? 0L : Math.max(0L, state.optLong("currentScore", 0L));
        long pointsToNext = state == null ? 0L : Math.max(0L, state.optLong("pointsToNextTier", 0L));
        long target = safeAdd(current, pointsToNext);
        String rawSeason = state == null ? "" : state.optString("seasonName", "");
        String title = rawSeason.length() == 0
                ? context.getString(R.string.live_activity_rankmatch_fallback_title)
                : rawSeason;
        String nextTierName = state == null ? "" : state.optString("nextTierName", "");
        String subtitle = pointsToNext > 0L
                ? context.getString(R.string.live_activity_rankmatch_subtitle_next, nextTierName)
                : context.getString(R.string.live_activity_rankmatch_subtitle_max);
        String score = context.getString(R.string.live_activity_rankmatch_score, current, target);
        // A target of 0 gives progress 0 and avoids dividing by zero; otherwise the percentage is
        // rounded and clamped to 0..100.
        int progress = target <= 0L
                ? 0
                : (int) Math.max(0L, Math.min(100L, Math.round(current * 100.0 / target)));
        String currentTierName = state == null ? "" : state.optString("currentTierName", "");
        String cardSubtitle = pointsToNext > 0L
                ? context.getString(
                R.string.live_activity_rankmatch_card_subtitle_next,
                currentTierName, nextTierName, pointsToNext)
                : context.getString(R.string.live_activity_rankmatch_card_subtitle_max, currentTierName);
        // Passing a null fallback lets the check below tell an absent template apart from one that
        // is present.
        String liveCardSubtitle = pointsToNext > 0L
                ? localeText(state, "text_subtitle_next", null)
                : localeText(state, "text_subtitle_max", null);
        if (liveCardSubtitle != null) {
            cardSubtitle = liveCardSubtitle
                    .replace("{tier}", currentTierName)
                    .replace("{next}", nextTierName)
                    .replace("{points}", String.valueOf(pointsToNext));
        }
        return new RankText(
                title,
                subtitle,
                score,
                progress,
                String.valueOf(current),
                cardSubtitle);
    }

    /**
     * The collapsed rank view shows the full score line; the expanded view below shows only the
     * current score.
     */
    private void applyRankCollapsed(RemoteViews views, JSONObject state, RankText text) {
        views.setImageViewResource(R.id.live_activity_rank_image, rankArtwork(state));
        views.setTextViewText(R.id.live_activity_rank_title, text.title);
        views.setTextViewText(R.id.live_activity_rank_value, text.score);
    }

    private void applyRankExpanded(Context context,
                                   RemoteViews views,
                                   JSONObject state,
                                   RankText text) {
        views.setImageViewResource(R.id.live_activity_rank_image, rankArtwork(state));
        views.setTextViewText(
                R.id.live_activity_rank_pill,
                localeText(state, "text_pill",
                        context.getString(R.string.live_activity_unified_pill_season)));
        views.setTextViewText(R.id.live_activity_rank_title, text.title);
        views.setTextViewText(R.id.live_activity_rank_value, text.currentScore);
        views.setTextViewText(R.id.live_activity_rank_subtitle, text.cardSubtitle);
    }

    /**
     * The tier id is lowercased with Locale.US so matching does not depend on the device language;
     * it is then matched by prefix. An empty or unknown tier gets the "none" artwork.
     */
    private int rankArtwork(JSONObject state) {
        String tier = state == null ? "" : state.optString("currentTierId", "");
        tier = tier.toLowerCase(Locale.US);
        if (tier.startsWith("xuanwu")) return R.drawable.live_activity_rank_xuanwu;
        if (tier.startsWith("baihu")) return R.drawable.live_activity_rank_baihu;
        if (tier.startsWith("zhuque")) return R.drawable.live_activity_rank_zhuque;
        if (tier.startsWith("qinglong")) return R.drawable.live_activity_rank_qinglong;
        // Both spellings of the top tier map to the same artwork.
        if (tier.startsWith("grandmaster") || tier.startsWith("zongshi")) {
            return R.drawable.live_activity_rank_zongshi;
        }
        return R.drawable.live_activity_rank_none;
    }

    /**
     * Saturates at Long.MAX_VALUE only when b is positive and the sum would overflow; for example,
     * safeAdd(Long.MAX_VALUE - 5, 10) returns Long.MAX_VALUE.
     */
    private static long safeAdd(long a, long b) {
        if (b > 0L && a > Long.MAX_VALUE - b) return Long.MAX_VALUE;
        return a + b;
    }

    /**
     * The static text is written but hidden, and the chronometer is shown counting down instead.
     * Its base is elapsedRealtime plus the remaining time, because a Chronometer base is measured
     * on that clock rather than on wall-clock time.
     */
    private void setDiamondTime(RemoteViews views,
                                DiamondText text,
                                int timeTextId,
                                int timerId) {
        views.setTextViewText(timeTextId, text.staticTime);
        views.setViewVisibility(timeTextId, View.GONE);
        views.setViewVisibility(timerId, View.VISIBLE);
        views.setChronometer(timerId, safeAdd(SystemClock.elapsedRealtime(), text.remainingMs), null, true);
        // Without count-down mode, the chronometer would count up from its base instead of showing
        // time left.
        views.setBoolean(timerId, "setCountDown", true);
    }

    /**
     * Removes the notification shown under the record's tag and id; runtime failures are ignored.
     */
    public void cancel(Context context, LiveActivityRegistry.Record record) {
        try {
            NotificationManagerCompat.from(context).cancel(record.notificationTag, record.notificationId);
        } catch (RuntimeException ignored) {
            // Best effort.
        }
    }

    /**
     * Tap action: a deep-link URI carrying the encoded scenario and activity id, sent explicitly
     * to the mjstar31 activity. The request code is derived per activity id, so activities do not
     * share one PendingIntent.
     */
    PendingIntent buildPendingIntent(Context context, String activityId, String scenario) {
        Uri uri = Uri.parse("igsappgameid501306812://billing?type=liveactivity"
                + "&scene=" + Uri.encode(scenario)
                + "&activityId=" + Uri.encode(activityId));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, mjstar31.class);
        return PendingIntent.getActivity(
                context,
                stableRequestCode(activityId),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Turns a string into a non-negative request code; null gives 0. Integer.MIN_VALUE is mapped
     * to 0 because Math.abs leaves it negative. String.hashCode is the same on every run, but
     * different ids can still collide.
     */
    public static int stableRequestCode(String value) {
        int hash = value == null ? 0 : value.hashCode();
        if (hash == Integer.MIN_VALUE) return 0;
        return Math.abs(hash);
    }

    /**
     * Milliseconds from nowMs to endMs, or 0 once the end has passed.
     */
    private static long differenceClamp(long endMs, long nowMs) {
        if (endMs <= nowMs) return 0L;
        return endMs - nowMs;
    }

    /**
     * Whole seconds are shown as HH:MM:SS when at least an hour is left, otherwise as MM:SS. For
     * example, 3,725,000 ms gives "01:02:05" and 65,000 ms gives "01:05". Locale.US keeps the
     * digits ASCII.
     */
    private static String formatRemaining(long remainingMs) {
        long totalSeconds = Math.max(0L, remainingMs / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns the state's string for key, treating a missing or empty value as absent. In that
     * case it returns the fallback, which may be null.
     */
    private static String localeText(JSONObject state, String key, String fallback) {
        if (state != null) {
            String value = state.optString(key, "");
            if (value.length() != 0) return value;
        }
        return fallback;
    }

    /**
     * Text and timing for the diamond-battle, happy-hour and red-rain cards: remainingMs drives
     * the countdown, and staticTime is the same time already formatted into a localized string.
     */
    private static final class DiamondText {
        final String title;
        final String subtitle;
        final String pillLabel;
        final long endTimeMs;
        final long remainingMs;
        final String staticTime;
        final String cardSubtitle;

        DiamondText(String title,
                    String subtitle,
                    String pillLabel,
                    long endTimeMs,
                    long remainingMs,
                    String staticTime,
                    String cardSubtitle) {
            this.title = title;
            this.subtitle = subtitle;
            this.pillLabel = pillLabel;
            this.endTimeMs = endTimeMs;
            this.remainingMs = remainingMs;
            this.staticTime = staticTime;
            this.cardSubtitle = cardSubtitle;
        }
    }

    /**
     * Rank-card text: score is the formatted current/target line, currentScore is the bare current
     * number, and progressPercent is in the range 0..100.
     */
    private static final class RankText {
        final String title;
        final String subtitle;
        final String score;
        final int progressPercent;
        final String currentScore;
        final String cardSubtitle;

        RankText(String title,
                 String subtitle,
                 String score,
                 int progressPercent,
                 String currentScore,
                 String cardSubtitle) {
            this.title = title;
            this.subtitle = subtitle;
            this.score = score;
            this.progressPercent = progressPercent;
            this.currentScore = currentScore;
            this.cardSubtitle = cardSubtitle;
        }
    }
}
