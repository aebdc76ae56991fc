/*
 * Builds and posts the notification for one universal card item from its current Frame, or reports
 * why it was skipped. post checks the channel and notification state, fills a builder with the
 * title, subtitle, tap intent and dismiss intent, then builds a collapsed and an expanded
 * RemoteViews pair. The frame's tpl picks the island, banner or unified layouts. Island cards are
 * drawn from the item's content phases and hex colours. The others share a background step (a
 * preset drawable or a drawn gradient), a collapsed step, an art step and an expanded text step.
 * Every path ends in applyValue, which shows the value slot as static text, as a live countdown
 * chronometer, or hides it. Failures come back as PostResult.skipped reasons instead of
 * exceptions.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fensaria.mjstar31.R;
import com.fensaria.mjstar31.liveactivity.LiveActivityNotificationRenderer.PostResult;
import com.fensaria.mjstar31.liveactivity.LiveActivityRegistry.Record;
import com.fensaria.mjstar31.liveactivity.UniversalCardContent.Frame;
import com.fensaria.mjstar31.liveactivity.UniversalCardContent.Phase;

import java.util.Locale;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
final class UniversalCardRenderer {

    /**
     * Gradient bitmaps are always 360 px wide. The height is 48 px for collapsed views and 115 px
     * for expanded ones, and both get 16 px rounded corners.
     */
    private static final int BG_WIDTH_PX = 360;
    private static final int BG_COLLAPSED_HEIGHT_PX = 48;
    private static final int BG_EXPANDED_HEIGHT_PX = 115;
    private static final float BG_RADIUS_PX = 16.0f;
    private static final int NORMAL_VALUE_COLOR = 0xFFFFFFFF;
    /**
     * Value text turns from opaque white to a translucent white once a frame uses the ended style.
     */
    private static final int ENDED_VALUE_COLOR = 0x99FFFFFF;

    private UniversalCardRenderer() {}

    /**
     * Returns posted only after notify succeeds. A blocked notification state, a SecurityException
     * or any other RuntimeException becomes a skipped result carrying a reason string.
     */
    static PostResult post(
            Context context,
            LiveActivityNotificationRenderer helper,
            Record record,
            UniversalCardItem item,
            Frame frame,
            long now,
            long scheduledWallMs
    ) {
        try {
            helper.ensureChannel(context);
            // Any state other than "enabled" is returned unchanged as the skip reason, so callers
            // can tell why nothing was shown.
            String blockedReason = helper.notificationState(context);
            if (!"enabled".equals(blockedReason)) {
                return PostResult.skipped(blockedReason);
            }

            String link = frame.link;
            // The same channel id is used for the public version below. A null frame link is
            // passed to the tap intent as an empty string.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "aio_live_activity_v2")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(Build.VERSION.SDK_INT >= 34)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null)
                .setVibrate(new long[0])
                .setDefaults(0)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentTitle(frame.title)
                .setContentText(frame.subtitle)
                .setContentIntent(helper.buildPendingIntent(context, item.eventId, link == null ? "" : link))
                .setDeleteIntent(UniversalCardScheduler.dismissOperation(context, item.eventId));

            // Long.MAX_VALUE means no schedule, and past times are ignored. For example,
            // scheduledWallMs 10_000 with now 4_000 passes 6_000.
            if (scheduledWallMs != Long.MAX_VALUE && scheduledWallMs > now) {
                builder.setTimeoutAfter(scheduledWallMs - now);
            }

            // "island" picks the island pair, and "banner" picks a banner layout. Any other tpl,
            // including null, uses the unified layout. The compact red rain check is made only for
            // banners.
            boolean island = "island".equals(frame.tpl);
            boolean banner = "banner".equals(frame.tpl);
            boolean redRainCompact = banner
                && LiveActivityNotificationRenderer.useCompactRedRainLayout(context);
            RemoteViews collapsed = new RemoteViews(
                context.getPackageName(),
                island
                    ? R.layout.notification_live_activity_uc_island_collapsed
                    : R.layout.notification_live_activity_uc_collapsed
            );
            int expandedLayout = island
                ? R.layout.notification_live_activity_uc_island
                : (!banner
                    ? R.layout.notification_live_activity_uc_unified
                    : (redRainCompact
                        ? R.layout.notification_live_activity_uc_banner_compact
                        : R.layout.notification_live_activity_uc_banner));
            RemoteViews expanded = new RemoteViews(context.getPackageName(), expandedLayout);
            // Island cards set their own backgrounds and text. All other templates share the
            // background, collapsed and text steps and differ only in which art helper runs.
            if (island) {
                applyIsland(context, collapsed, expanded, item, frame, now);
            } else {
                applyBackground(collapsed, frame, BG_COLLAPSED_HEIGHT_PX);
                applyBackground(expanded, frame, BG_EXPANDED_HEIGHT_PX);
                applyCollapsed(collapsed, frame, item, now);
                if (banner) {
                    applyBannerArt(expanded, frame, redRainCompact);
                } else {
                    applyUnifiedArt(expanded, frame, item);
                }
                applyExpandedText(expanded, frame, now, banner);
            }
            builder.setCustomContentView(collapsed).setCustomBigContentView(expanded);
            // The style object is attached only on API 31 and above. Older versions get just the
            // custom views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }

            // The public version carries only a generic title derived from the link scenario and
            // an empty subtitle. A lock screen showing it therefore reveals neither frame text.
            NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(context, "aio_live_activity_v2")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(publicTitle(context, frame.link))
                .setContentText("")
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPublicVersion(publicBuilder.build());
            // Posting under the record's tag and id replaces the earlier notification for the same
            // record instead of adding a new one.
            NotificationManagerCompat.from(context).notify(
                record.notificationTag,
                record.notificationId,
                builder.build()
            );
            return PostResult.posted();
        } catch (SecurityException e) {
            return PostResult.skipped("permission_denied");
        } catch (RuntimeException e) {
            return PostResult.skipped("notify_failed");
        }
    }

    /**
     * A colour pair that matches a known preset uses that card drawable and hides the bitmap view.
     * Otherwise the root background is cleared and a gradient bitmap of the given height is drawn
     * into the bg view.
     */
    private static void applyBackground(RemoteViews views, Frame frame, int heightPx) {
        int preset = presetBackground(frame);
        if (preset != 0) {
            views.setInt(R.id.live_activity_uc_root, "setBackgroundResource", preset);
            views.setViewVisibility(R.id.live_activity_uc_bg, View.GONE);
        } else {
            views.setInt(R.id.live_activity_uc_root, "setBackgroundResource", 0);
            views.setImageViewBitmap(R.id.live_activity_uc_bg,
                gradientBitmap(frame.bgTop, frame.bgBottom, BG_WIDTH_PX, heightPx));
            views.setViewVisibility(R.id.live_activity_uc_bg, View.VISIBLE);
        }
    }

    /**
     * When the icon is "app_icon", null or empty, the compact icon falls back to the art key. For
     * example, icon "app_icon" with art "diamondbattle" shows the diamondbattle drawable.
     */
    private static void applyCollapsed(RemoteViews views, Frame frame, UniversalCardItem item, long now) {
        String compactIcon = "app_icon".equals(frame.icon) || frame.icon == null || frame.icon.length() == 0
            ? frame.art
            : frame.icon;
        // Medal icons go into a separate view chosen by the item's tierId, and the normal icon
        // view is hidden.
        if ("rank_medal".equals(compactIcon)) {
            views.setViewVisibility(R.id.live_activity_uc_icon, View.GONE);
            views.setViewVisibility(R.id.live_activity_uc_icon_medal, View.VISIBLE);
            views.setImageViewResource(R.id.live_activity_uc_icon_medal,
                rankArtwork(item.vals.get("tierId")));
        } else {
            views.setImageViewResource(R.id.live_activity_uc_icon, iconResource(compactIcon));
        }
        views.setTextViewText(R.id.live_activity_uc_title, frame.title);
        applyValue(views, frame, now);
    }

    /**
     * Only the tue and thu red rain art views are ever made visible. The compact layout gets the
     * full-size tue drawable. Other art keys leave both views as the layout defines them.
     */
    private static void applyBannerArt(RemoteViews views, Frame frame, boolean compact) {
        if ("redrain_tue".equals(frame.art)) {
            views.setImageViewResource(
                R.id.live_activity_uc_banner_art_tue,
                compact
                    ? R.drawable.live_activity_art_redrain_tue_full
                    : R.drawable.live_activity_art_redrain_tue
            );
            views.setViewVisibility(R.id.live_activity_uc_banner_art_tue, View.VISIBLE);
        } else if ("redrain_thu".equals(frame.art)) {
            views.setImageViewResource(R.id.live_activity_uc_banner_art_thu, R.drawable.live_activity_art_redrain_thu);
            views.setViewVisibility(R.id.live_activity_uc_banner_art_thu, View.VISIBLE);
        }
    }

    /**
     * Each recognised art key reveals its own image view. Rank art reuses rankArtwork with the
     * item's tierId, and unknown keys show no art.
     */
    private static void applyUnifiedArt(RemoteViews views, Frame frame, UniversalCardItem item) {
        if ("happyhour".equals(frame.art)) {
            views.setImageViewResource(R.id.live_activity_uc_art_happyhour, R.drawable.live_activity_art_happyhour);
            views.setViewVisibility(R.id.live_activity_uc_art_happyhour, View.VISIBLE);
        } else if ("diamondbattle".equals(frame.art)) {
            views.setImageViewResource(R.id.live_activity_uc_art_diamond, R.drawable.live_activity_art_diamondbattle);
            views.setViewVisibility(R.id.live_activity_uc_art_diamond, View.VISIBLE);
        } else if ("rank_medal".equals(frame.art)) {
            views.setImageViewResource(R.id.live_activity_uc_art_rank,
                rankArtwork(item.vals.get("tierId")));
            views.setViewVisibility(R.id.live_activity_uc_art_rank, View.VISIBLE);
        }
    }

    /**
     * The caller passes whether the template is a banner, so the 24sp enlargement applies to ended
     * frames on either banner layout.
     */
    private static void applyExpandedText(RemoteViews views, Frame frame, long now, boolean banner) {
        // A null or empty pill hides the whole pill box rather than showing an empty badge.
        if (frame.pill == null || frame.pill.length() == 0) {
            views.setViewVisibility(R.id.live_activity_uc_pill_box, View.GONE);
        } else {
            views.setTextViewText(R.id.live_activity_uc_pill, frame.pill);
        }
        views.setTextViewText(R.id.live_activity_uc_title, frame.title);
        views.setTextViewText(R.id.live_activity_uc_subtitle, frame.subtitle);
        applyValue(views, frame, now);
        if (frame.endStyle && banner) {
            views.setTextViewTextSize(
                R.id.live_activity_uc_value,
                TypedValue.COMPLEX_UNIT_SP,
                24f
            );
        }
    }

    /**
     * frame.phaseIndex must be a valid index into content.phases. The ca and la keys are looked up
     * as drawable resource names.
     */
    private static void applyIsland(
        Context context,
        RemoteViews collapsed,
        RemoteViews expanded,
        UniversalCardItem item,
        Frame frame,
        long now
    ) {
        UniversalCardContent content = item.content;
        Phase phase = content.phases.get(frame.phaseIndex);
        // A missing or unparsable lbg falls back to the first default colour. The same colour is
        // used for both gradient ends, which gives a flat rounded fill.
        Integer parsedBackground = UniversalCardContent.parseHex(content.lbg);
        int background = parsedBackground == null
            ? UniversalCardContent.DEFAULT_BG[0]
            : parsedBackground;
        collapsed.setImageViewBitmap(R.id.live_activity_uc_bg,
            gradientBitmap(background, background, BG_WIDTH_PX, BG_COLLAPSED_HEIGHT_PX));
        expanded.setImageViewBitmap(R.id.live_activity_uc_bg,
            gradientBitmap(background, background, BG_WIDTH_PX, BG_EXPANDED_HEIGHT_PX));
        islandImage(context, expanded, R.id.live_activity_uc_icon, content.la);
        islandImage(context, collapsed, R.id.live_activity_uc_icon, content.ca);

        collapsed.setTextViewText(R.id.live_activity_uc_title, frame.title);
        // The expanded title and subtitle come from the phase templates with item.vals
        // substituted. The collapsed title uses the frame title.
        expanded.setTextViewText(R.id.live_activity_uc_title,
            UniversalCardContent.substitute(phase.lt, item.vals));
        expanded.setTextViewText(R.id.live_activity_uc_subtitle,
            UniversalCardContent.substitute(phase.ld, item.vals));
        if (frame.pill.length() == 0) {
            expanded.setViewVisibility(R.id.live_activity_uc_pill_box, View.GONE);
        } else {
            expanded.setTextViewText(R.id.live_activity_uc_pill, frame.pill);
        }
        // applyValue sets the value colour itself, so it has to run before the countdown colour
        // below. Otherwise that colour override on the collapsed view would be lost.
        applyValue(collapsed, frame, now);
        applyValue(expanded, frame, now);

        // Only the collapsed view gets the cc colour, which defaults to white. The colour is
        // applied to both the static value and the chronometer, so whichever one is visible
        // matches.
        Integer countdown = UniversalCardContent.parseHex(content.cc);
        int countdownColor = countdown == null ? Color.WHITE : countdown;
        collapsed.setTextColor(R.id.live_activity_uc_value, countdownColor);
        collapsed.setTextColor(R.id.live_activity_uc_chronometer, countdownColor);

        // A title background is applied only when tbg parses. The title then gets 4dp of
        // horizontal padding converted to pixels (density 2.75 gives 11 px) and tfg text, or black
        // when tfg is missing.
        Integer titleBackground = UniversalCardContent.parseHex(content.tbg);
        if (titleBackground != null) {
            int horizontalPadding = Math.round(
                context.getResources().getDisplayMetrics().density * 4f
            );
            collapsed.setInt(R.id.live_activity_uc_title, "setBackgroundColor", titleBackground);
            collapsed.setViewPadding(R.id.live_activity_uc_title, horizontalPadding, 0, horizontalPadding, 0);
            Integer titleForeground = UniversalCardContent.parseHex(content.tfg);
            collapsed.setTextColor(R.id.live_activity_uc_title,
                titleForeground == null ? Color.BLACK : titleForeground);
        }
    }

    /**
     * valueMode "cd" shows a countdown and "txt" shows valueText. Any other mode, including null,
     * empties and hides both value views.
     */
    private static void applyValue(RemoteViews views, Frame frame, long now) {
        views.setTextColor(
            R.id.live_activity_uc_value,
            frame.endStyle ? ENDED_VALUE_COLOR : NORMAL_VALUE_COLOR
        );
        if ("cd".equals(frame.valueMode)) {
            // Seconds are converted to milliseconds, and values that would overflow are clamped to
            // Long.MAX_VALUE. For example, a target of 100 s at now 40_000 ms leaves 60_000 ms,
            // which formats as "01:00".
            long targetMs = frame.countdownTargetSec > Long.MAX_VALUE / 1000L
                ? Long.MAX_VALUE
                : frame.countdownTargetSec * 1000L;
            long remainingMs = targetMs > now ? targetMs - now : 0L;
            // The static text is filled even when the chronometer is shown, so it is ready
            // whenever the hidden branch swaps back.
            views.setTextViewText(R.id.live_activity_uc_value, formatRemaining(remainingMs));
            // The chronometer counts down on the elapsed-realtime clock, so its base is the
            // current uptime plus the remaining time, clamped by safeAdd. After the end, or with
            // nothing left, the static text is shown instead.
            if (!frame.afterEnd && remainingMs > 0L) {
                views.setViewVisibility(R.id.live_activity_uc_value, View.GONE);
                views.setViewVisibility(R.id.live_activity_uc_chronometer, View.VISIBLE);
                views.setChronometer(
                    R.id.live_activity_uc_chronometer,
                    safeAdd(SystemClock.elapsedRealtime(), remainingMs),
                    null,
                    true
                );
                views.setBoolean(R.id.live_activity_uc_chronometer, "setCountDown", true);
            } else {
                views.setViewVisibility(R.id.live_activity_uc_value, View.VISIBLE);
                views.setViewVisibility(R.id.live_activity_uc_chronometer, View.GONE);
            }
        } else if ("txt".equals(frame.valueMode)) {
            views.setTextViewText(R.id.live_activity_uc_value, frame.valueText);
            views.setViewVisibility(R.id.live_activity_uc_value, View.VISIBLE);
            views.setViewVisibility(R.id.live_activity_uc_chronometer, View.GONE);
        } else {
            views.setTextViewText(R.id.live_activity_uc_value, "");
            views.setViewVisibility(R.id.live_activity_uc_value, View.GONE);
            views.setViewVisibility(R.id.live_activity_uc_chronometer, View.GONE);
        }
    }

    /**
     * Compares the frame's exact top and bottom colours with each art's default pair. Index i of
     * presetColors corresponds to index i of drawables, so the two arrays must stay in the same
     * order. The first match wins, and 0 means no preset, which makes the caller draw a gradient.
     */
    private static int presetBackground(Frame frame) {
        int[][] presetColors = new int[][]{
            UniversalCardContent.defaultBgForArt("happyhour"),
            UniversalCardContent.defaultBgForArt("diamondbattle"),
            UniversalCardContent.defaultBgForArt("rank_medal"),
            UniversalCardContent.defaultBgForArt("redrain_tue"),
            UniversalCardContent.defaultBgForArt("redrain_thu")
        };
        int[] drawables = new int[]{
            R.drawable.live_activity_card_happyhour,
            R.drawable.live_activity_card_diamondbattle,
            R.drawable.live_activity_card_rankmatch,
            R.drawable.live_activity_card_redrain,
            R.drawable.live_activity_card_redrain_thu
        };
        for (int i = 0; i < presetColors.length; i++) {
            if (presetColors[i][0] == frame.bgTop && presetColors[i][1] == frame.bgBottom) {
                return drawables[i];
            }
        }
        return 0;
    }

    /**
     * Draws a vertical top-to-bottom gradient clamped at the edges, filling a rounded rectangle.
     * The area outside the corners keeps the new bitmap's transparent pixels.
     */
    private static Bitmap gradientBitmap(int top, int bottom, int widthPx, int heightPx) {
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(
            0f,
            0f,
            0f,
            heightPx,
            top,
            bottom,
            Shader.TileMode.CLAMP
        ));
        RectF bounds = new RectF(0f, 0f, widthPx, heightPx);
        canvas.drawRoundRect(bounds, BG_RADIUS_PX, BG_RADIUS_PX, paint);
        return bitmap;
    }

    /**
     * Null, "happyhour" and any unlisted key fall through to the launcher icon.
     */
    private static int iconResource(String art) {
        if ("diamondbattle".equals(art)) return R.drawable.live_activity_diamondbattle;
        if ("redrain_tue".equals(art)) return R.drawable.live_activity_icon_redrain_tue;
        if ("redrain_thu".equals(art)) return R.drawable.live_activity_icon_redrain_thu;
        return R.mipmap.ic_launcher;
    }

    /**
     * An empty key skips the lookup entirely. getIdentifier returns 0 for unknown names, so both
     * cases hide the view instead of showing a broken image.
     */
    private static void islandImage(
        Context context,
        RemoteViews views,
        int viewId,
        String key
    ) {
        int drawable = key.length() == 0
            ? 0
            : context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        if (drawable == 0) {
            views.setViewVisibility(viewId, View.GONE);
        } else {
            views.setImageViewResource(viewId, drawable);
            views.setViewVisibility(viewId, View.VISIBLE);
        }
    }

    /**
     * Matches case-insensitively by prefix, so "Baihu_3" selects the baihu artwork. Null or
     * unmatched tiers get the none artwork, and both "grandmaster" and "zongshi" share one
     * drawable.
     */
    static int rankArtwork(String tierId) {
        String normalized = tierId == null ? "" : tierId.toLowerCase(Locale.US);
        if (normalized.startsWith("xuanwu")) {
            return R.drawable.live_activity_rank_xuanwu;
        } else if (normalized.startsWith("baihu")) {
            return R.drawable.live_activity_rank_baihu;
        } else if (normalized.startsWith("zhuque")) {
            return R.drawable.live_activity_rank_zhuque;
        } else if (normalized.startsWith("qinglong")) {
            return R.drawable.live_activity_rank_qinglong;
        } else if (normalized.startsWith("grandmaster") || normalized.startsWith("zongshi")) {
            return R.drawable.live_activity_rank_zongshi;
        }
        return R.drawable.live_activity_rank_none;
    }

    /**
     * Rounds down to whole seconds and adds the hours field only when it is nonzero. For example,
     * 3_725_000 ms gives "01:02:05" and 59_999 ms gives "00:59".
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
     * Saturates at Long.MAX_VALUE instead of wrapping negative when a huge remaining time is added
     * to the uptime clock.
     */
    private static long safeAdd(long value, long amount) {
        if (amount > 0L
            && value > Long.MAX_VALUE - amount) {
            return Long.MAX_VALUE;
        }
        return value + amount;
    }

    /**
     * The scenario is the frame link. Red rain variants are recognised by LiveActivityPayload, and
     * unmatched or null scenarios use the channel name as the title.
     */
    private static String publicTitle(Context context, String scenario) {
        if ("rankmatch".equals(scenario)) {
            return context.getString(R.string.live_activity_public_rankmatch);
        }
        if ("happyhour".equals(scenario)) {
            return context.getString(R.string.live_activity_public_happyhour);
        }
        if ("diamondbattle".equals(scenario)) {
            return context.getString(R.string.live_activity_public_diamondbattle);
        }
        if (LiveActivityPayload.isRedRainScenario(scenario)) {
            return context.getString(R.string.live_activity_public_redrain);
        }
        return context.getString(R.string.live_activity_channel_name);
    }
}
