package com.fensaria.mjstar31;

/**
 * R 是資源 ID 的索引文件。
 */
public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;

        private array() {}
    }

    public static final class color {
        public static int BLCAK = 0x7f060000;
        public static int BLUE = 0x7f060001;
        public static int ColorPrimary = 0x7f060002;
        public static int GREEN = 0x7f060003;
        public static int RED = 0x7f060004;
        public static int WHITE = 0x7f060005;
        public static int live_activity_artwork_stroke = 0x7f060088;
        public static int live_activity_bar_fill_end = 0x7f060089;
        public static int live_activity_bar_fill_start = 0x7f06008a;
        public static int live_activity_bar_label = 0x7f06008b;
        public static int live_activity_bar_track = 0x7f06008c;
        public static int live_activity_card_bg_end = 0x7f06008d;
        public static int live_activity_card_bg_mid = 0x7f06008e;
        public static int live_activity_card_bg_start = 0x7f06008f;
        public static int live_activity_card_stroke = 0x7f060090;
        public static int live_activity_pill_bg = 0x7f060091;
        public static int live_activity_pill_icon = 0x7f060092;
        public static int live_activity_pill_label = 0x7f060093;
        public static int live_activity_pill_time = 0x7f060094;
        public static int live_activity_text_sub = 0x7f060095;
        public static int live_activity_text_title = 0x7f060096;
        public static int live_activity_unified_pill_bg = 0x7f060097;
        public static int live_activity_unified_pill_text = 0x7f060098;
        public static int live_activity_unified_text = 0x7f060099;
        public static int live_activity_unified_text_shadow = 0x7f06009a;

        private color() {}
    }

    public static final class drawable {
        public static int live_activity_art_diamondbattle = 0x7f0800ed;
        public static int live_activity_art_happyhour = 0x7f0800ee;
        public static int live_activity_art_redrain_thu = 0x7f0800ef;
        public static int live_activity_art_redrain_tue = 0x7f0800f0;
        public static int live_activity_art_redrain_tue_full = 0x7f0800f1;
        public static int live_activity_artwork_frame = 0x7f0800f2;
        public static int live_activity_card = 0x7f0800f3;
        public static int live_activity_card_diamondbattle = 0x7f0800f4;
        public static int live_activity_card_happyhour = 0x7f0800f5;
        public static int live_activity_card_rankmatch = 0x7f0800f6;
        public static int live_activity_card_redrain = 0x7f0800f7;
        public static int live_activity_card_redrain_thu = 0x7f0800f8;
        public static int live_activity_diamond_pill = 0x7f0800f9;
        public static int live_activity_diamondbattle = 0x7f0800fa;
        public static int live_activity_icon_redrain_thu = 0x7f0800fb;
        public static int live_activity_icon_redrain_tue = 0x7f0800fc;
        public static int live_activity_logo = 0x7f0800fd;
        public static int live_activity_progress = 0x7f0800fe;
        public static int live_activity_rank_baihu = 0x7f0800ff;
        public static int live_activity_rank_none = 0x7f080100;
        public static int live_activity_rank_qinglong = 0x7f080101;
        public static int live_activity_rank_xuanwu = 0x7f080102;
        public static int live_activity_rank_zhuque = 0x7f080103;
        public static int live_activity_rank_zongshi = 0x7f080104;
        public static int live_activity_unified_bolt = 0x7f080105;
        public static int live_activity_unified_pill = 0x7f080106;
        public static int uc_dragon_compact = 0x7f08022b;
        public static int uc_dragon_island = 0x7f08022c;
        public static int uc_dragon_lock = 0x7f08022d;
        public static int uc_island_pill = 0x7f08022e;
        public static int uc_redrain_cocktail_compact = 0x7f08022f;
        public static int uc_redrain_cocktail_island = 0x7f080230;
        public static int uc_redrain_cocktail_lock = 0x7f080231;
        public static int uc_redrain_yongmei_compact = 0x7f080232;
        public static int uc_redrain_yongmei_island = 0x7f080233;
        public static int uc_redrain_yongmei_lock = 0x7f080234;
        public static int uc_songle_call_compact = 0x7f080235;
        public static int uc_songle_call_island = 0x7f080236;
        public static int uc_songle_call_lock = 0x7f080237;
        public static int uc_title_treasure = 0x7f080238;
        public static int uc_title_treasure_en = 0x7f080239;
        public static int uc_title_treasure_zh_hans = 0x7f08023a;
        public static int uc_treasure_compact = 0x7f08023b;
        public static int uc_treasure_island = 0x7f08023c;
        public static int uc_treasure_lock = 0x7f08023d;
        public static int uc_turret_compact = 0x7f08023e;
        public static int uc_turret_island = 0x7f08023f;
        public static int uc_turret_lock = 0x7f080240;

        private drawable() {}
    }

    public static final class id {
        public static int bg = 0x7f090063;
        public static int game_gl_surfaceview = 0x7f0900b9;
        public static int imageBg = 0x7f0900ca;
        public static int imageButton1 = 0x7f0900cb;
        public static int live_activity_diamond_chronometer = 0x7f0900e3;
        public static int live_activity_diamond_image = 0x7f0900e4;
        public static int live_activity_diamond_pill = 0x7f0900e5;
        public static int live_activity_diamond_subtitle = 0x7f0900e6;
        public static int live_activity_diamond_title = 0x7f0900e7;
        public static int live_activity_diamond_value = 0x7f0900e8;
        public static int live_activity_happyhour_art = 0x7f0900e9;
        public static int live_activity_happyhour_chronometer = 0x7f0900ea;
        public static int live_activity_happyhour_icon = 0x7f0900eb;
        public static int live_activity_happyhour_pill = 0x7f0900ec;
        public static int live_activity_happyhour_subtitle = 0x7f0900ed;
        public static int live_activity_happyhour_title = 0x7f0900ee;
        public static int live_activity_happyhour_value = 0x7f0900ef;
        public static int live_activity_rank_image = 0x7f0900f0;
        public static int live_activity_rank_pill = 0x7f0900f1;
        public static int live_activity_rank_subtitle = 0x7f0900f2;
        public static int live_activity_rank_title = 0x7f0900f3;
        public static int live_activity_rank_value = 0x7f0900f4;
        public static int live_activity_redrain_art = 0x7f0900f5;
        public static int live_activity_redrain_chronometer = 0x7f0900f6;
        public static int live_activity_redrain_icon = 0x7f0900f7;
        public static int live_activity_redrain_pill = 0x7f0900f8;
        public static int live_activity_redrain_root = 0x7f0900f9;
        public static int live_activity_redrain_subtitle = 0x7f0900fa;
        public static int live_activity_redrain_title = 0x7f0900fb;
        public static int live_activity_redrain_value = 0x7f0900fc;
        public static int live_activity_uc_art_diamond = 0x7f0900fd;
        public static int live_activity_uc_art_happyhour = 0x7f0900fe;
        public static int live_activity_uc_art_rank = 0x7f0900ff;
        public static int live_activity_uc_banner_art_thu = 0x7f090100;
        public static int live_activity_uc_banner_art_tue = 0x7f090101;
        public static int live_activity_uc_bg = 0x7f090102;
        public static int live_activity_uc_chronometer = 0x7f090103;
        public static int live_activity_uc_icon = 0x7f090104;
        public static int live_activity_uc_icon_medal = 0x7f090105;
        public static int live_activity_uc_pill = 0x7f090106;
        public static int live_activity_uc_pill_box = 0x7f090107;
        public static int live_activity_uc_root = 0x7f090108;
        public static int live_activity_uc_subtitle = 0x7f090109;
        public static int live_activity_uc_title = 0x7f09010a;
        public static int live_activity_uc_value = 0x7f09010b;
        public static int message = 0x7f0901cc;
        public static int textField = 0x7f09024e;
        public static int textView1 = 0x7f090253;
        public static int title = 0x7f09025b;
        public static int webView1 = 0x7f090275;

        private id() {}
    }

    public static final class layout {
        public static int game_demo = 0x7f0c0038;
        public static int notification_live_activity_diamondbattle_collapsed = 0x7f0c008c;
        public static int notification_live_activity_diamondbattle_expanded = 0x7f0c008d;
        public static int notification_live_activity_happyhour_collapsed = 0x7f0c008e;
        public static int notification_live_activity_happyhour_expanded = 0x7f0c008f;
        public static int notification_live_activity_rankmatch_collapsed = 0x7f0c0090;
        public static int notification_live_activity_rankmatch_expanded = 0x7f0c0091;
        public static int notification_live_activity_redrain_collapsed = 0x7f0c0092;
        public static int notification_live_activity_redrain_expanded_thu = 0x7f0c0093;
        public static int notification_live_activity_redrain_expanded_thu_compact = 0x7f0c0094;
        public static int notification_live_activity_redrain_expanded_tue = 0x7f0c0095;
        public static int notification_live_activity_redrain_expanded_tue_compact = 0x7f0c0096;
        public static int notification_live_activity_uc_banner = 0x7f0c0097;
        public static int notification_live_activity_uc_banner_compact = 0x7f0c0098;
        public static int notification_live_activity_uc_collapsed = 0x7f0c0099;
        public static int notification_live_activity_uc_island = 0x7f0c009a;
        public static int notification_live_activity_uc_island_collapsed = 0x7f0c009b;
        public static int notification_live_activity_uc_unified = 0x7f0c009c;
        public static int notification_small = 0x7f0c009f;
        public static int permission_activity_layout = 0x7f0c00ad;
        public static int yahoo = 0x7f0c00b5;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;

        private mipmap() {}
    }

    public static final class raw {
        public static int fcmsound = 0x7f0f0003;
        public static int keep_uc_island = 0x7f0f0007;

        private raw() {}
    }

    public static final class string {
        public static int app_id = 0x7f10001f;
        public static int app_name = 0x7f100020;
        public static int backtolobby_query = 0x7f10002e;
        public static int billing_not_supported_message = 0x7f10002f;
        public static int billing_not_supported_title = 0x7f100030;
        public static int buy = 0x7f100033;
        public static int buyFailed = 0x7f100034;
        public static int buySuccess = 0x7f100035;
        public static int buy_title = 0x7f100036;
        public static int cannot_connect_message = 0x7f100041;
        public static int cannot_connect_title = 0x7f100042;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f100045;
        public static int default_web_client_id = 0x7f100073;
        public static int exitGameCancel = 0x7f100087;
        public static int exitGameConfirm = 0x7f100088;
        public static int exitGameTitle = 0x7f100089;
        public static int exit_query = 0x7f10008a;
        public static int fb_login_protocol_scheme = 0x7f100091;
        public static int firebase_database_url = 0x7f100093;
        public static int gcm_defaultSenderId = 0x7f100094;
        public static int google_api_key = 0x7f100095;
        public static int google_app_id = 0x7f100096;
        public static int google_crash_reporting_api_key = 0x7f100097;
        public static int google_storage_bucket = 0x7f100098;
        public static int help_url = 0x7f100099;
        public static int learn_more = 0x7f10009d;
        public static int live_activity_channel_name = 0x7f10009e;
        public static int live_activity_diamondbattle_card_subtitle_live = 0x7f10009f;
        public static int live_activity_diamondbattle_card_subtitle_upcoming = 0x7f1000a0;
        public static int live_activity_diamondbattle_fallback_title = 0x7f1000a1;
        public static int live_activity_diamondbattle_live_pill_label = 0x7f1000a2;
        public static int live_activity_diamondbattle_live_subtitle = 0x7f1000a3;
        public static int live_activity_diamondbattle_pill_label = 0x7f1000a4;
        public static int live_activity_diamondbattle_static_time = 0x7f1000a5;
        public static int live_activity_diamondbattle_subtitle = 0x7f1000a6;
        public static int live_activity_happyhour_card_subtitle = 0x7f1000a7;
        public static int live_activity_happyhour_fallback_title = 0x7f1000a8;
        public static int live_activity_happyhour_pill_label = 0x7f1000a9;
        public static int live_activity_happyhour_static_time = 0x7f1000aa;
        public static int live_activity_happyhour_subtitle = 0x7f1000ab;
        public static int live_activity_public_diamondbattle = 0x7f1000ac;
        public static int live_activity_public_happyhour = 0x7f1000ad;
        public static int live_activity_public_rankmatch = 0x7f1000ae;
        public static int live_activity_public_redrain = 0x7f1000af;
        public static int live_activity_rankmatch_card_subtitle_max = 0x7f1000b0;
        public static int live_activity_rankmatch_card_subtitle_next = 0x7f1000b1;
        public static int live_activity_rankmatch_fallback_title = 0x7f1000b2;
        public static int live_activity_rankmatch_score = 0x7f1000b3;
        public static int live_activity_rankmatch_subtitle_max = 0x7f1000b4;
        public static int live_activity_rankmatch_subtitle_next = 0x7f1000b5;
        public static int live_activity_redrain_fallback_body = 0x7f1000b6;
        public static int live_activity_redrain_fallback_title = 0x7f1000b7;
        public static int live_activity_redrain_static_time = 0x7f1000b8;
        public static int live_activity_unified_pill_limited = 0x7f1000b9;
        public static int live_activity_unified_pill_season = 0x7f1000ba;
        public static int loading = 0x7f1000bb;
        public static int logout_query = 0x7f1000bc;
        public static int nickname_error = 0x7f1000f7;
        public static int no = 0x7f1000f8;
        public static int project_id = 0x7f100119;
        public static int restoring_transactions = 0x7f10011a;
        public static int subscriptions_not_supported_message = 0x7f100159;
        public static int subscriptions_not_supported_title = 0x7f10015a;
        public static int yes = 0x7f1001fb;

        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f130004;
        public static int provider_paths = 0x7f130005;

        private xml() {}
    }
}
