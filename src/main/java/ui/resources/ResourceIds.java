/*
 * Holds integer resource ids in one nested class per kind, plus Styleable arrays of attribute ids
 * and index constants naming positions in those arrays. The arrays reuse ids defined in Attr: for
 * example, FontFamily lists Attr.fontProviderAuthority first, and the constant
 * FontFamily_fontProviderAuthority is 0, its position. Every field is static but not final, so
 * callers read the value at runtime instead of having it inlined at compile time, and an
 * assignment changes what every later reader sees.
 */
package ui.resources;

/**
 * Resource ids, grouped by resource type.
 */
public final class ResourceIds {

    /**
     * Private, so the holder is never instantiated; every member is static.
     */
    private ResourceIds() {
    }

    /**
     * Several of these ids reappear inside the Styleable arrays. Changing one here without the
     * matching array entry breaks the index lookup that pairs them.
     */
    public static final class Attr {
        public static int alpha = 2130968620;
        public static int coordinatorLayoutStyle = 2130968766;
        public static int font = 2130968827;
        public static int fontProviderAuthority = 2130968829;
        public static int fontProviderCerts = 2130968830;
        public static int fontProviderFetchStrategy = 2130968832;
        public static int fontProviderFetchTimeout = 2130968833;
        public static int fontProviderPackage = 2130968834;
        public static int fontProviderQuery = 2130968835;
        public static int fontStyle = 2130968837;
        public static int fontVariationSettings = 2130968838;
        public static int fontWeight = 2130968839;
        public static int keylines = 2130968885;
        public static int layout_anchor = 2130968891;
        public static int layout_anchorGravity = 2130968892;
        public static int layout_behavior = 2130968893;
        public static int layout_dodgeInsetEdges = 2130968937;
        public static int layout_insetEdge = 2130968946;
        public static int layout_keyline = 2130968947;
        public static int statusBarBackground = 2130969057;
        public static int ttcIndex = 2130969156;

        private Attr() {
        }
    }

    /**
     * Values rise in declaration order but skip numbers, so no id can be computed from a
     * neighbouring field.
     */
    public static final class Color {
        public static int notification_action_color_filter = 2131099901;
        public static int notification_icon_bg_color = 2131099902;
        public static int ripple_material_light = 2131099918;
        public static int secondary_text_default_material_light = 2131099920;

        private Color() {
        }
    }

    /**
     * Forms two runs, 2131165294 to 2131165300 and 2131165421 to 2131165435, with nothing in
     * between, so ids must be taken from their fields and never by offset.
     */
    public static final class Dimen {
        public static int compat_button_inset_horizontal_material = 2131165294;
        public static int compat_button_inset_vertical_material = 2131165295;
        public static int compat_button_padding_horizontal_material = 2131165296;
        public static int compat_button_padding_vertical_material = 2131165297;
        public static int compat_control_corner_material = 2131165298;
        public static int compat_notification_large_icon_max_height = 2131165299;
        public static int compat_notification_large_icon_max_width = 2131165300;
        public static int notification_action_icon_size = 2131165421;
        public static int notification_action_text_size = 2131165422;
        public static int notification_big_circle_margin = 2131165423;
        public static int notification_content_margin_start = 2131165424;
        public static int notification_large_icon_height = 2131165425;
        public static int notification_large_icon_width = 2131165426;
        public static int notification_main_column_padding_top = 2131165427;
        public static int notification_media_narrow_margin = 2131165428;
        public static int notification_right_icon_size = 2131165429;
        public static int notification_right_side_padding_top = 2131165430;
        public static int notification_small_icon_background_padding = 2131165431;
        public static int notification_small_icon_size_as_large = 2131165432;
        public static int notification_subtext_size = 2131165433;
        public static int notification_top_pad = 2131165434;
        public static int notification_top_pad_large_text = 2131165435;

        private Dimen() {
        }
    }

    /**
     * The run skips 2131231159 between notification_icon_background and
     * notification_template_icon_bg, so consecutive fields need not hold consecutive ids.
     */
    public static final class Drawable {
        public static int notification_action_background = 2131231151;
        public static int notification_bg = 2131231152;
        public static int notification_bg_low = 2131231153;
        public static int notification_bg_low_normal = 2131231154;
        public static int notification_bg_low_pressed = 2131231155;
        public static int notification_bg_normal = 2131231156;
        public static int notification_bg_normal_pressed = 2131231157;
        public static int notification_icon_background = 2131231158;
        public static int notification_template_icon_bg = 2131231160;
        public static int notification_template_icon_low_bg = 2131231161;
        public static int notification_tile_bg = 2131231162;
        public static int notify_panel_notification_icon_bg = 2131231163;

        private Drawable() {
        }
    }

    /**
     * All values are distinct and ascend in declaration order. Compare them only by equality:
     * neighbours such as action_container and action_divider differ by 2, not 1.
     */
    public static final class Id {
        public static int action_container = 2131296304;
        public static int action_divider = 2131296306;
        public static int action_image = 2131296307;
        public static int action_text = 2131296314;
        public static int actions = 2131296315;
        public static int async = 2131296346;
        public static int blocking = 2131296356;
        public static int bottom = 2131296357;
        public static int chronometer = 2131296380;
        public static int end = 2131296427;
        public static int forever = 2131296439;
        public static int icon = 2131296453;
        public static int icon_group = 2131296454;
        public static int info = 2131296463;
        public static int italic = 2131296468;
        public static int left = 2131296475;
        public static int line1 = 2131296477;
        public static int line3 = 2131296478;
        public static int none = 2131296737;
        public static int normal = 2131296738;
        public static int notification_background = 2131296739;
        public static int notification_main_column = 2131296740;
        public static int notification_main_column_container = 2131296741;
        public static int right = 2131296771;
        public static int right_icon = 2131296772;
        public static int right_side = 2131296773;
        public static int start = 2131296823;
        public static int tag_transition_group = 2131296840;
        public static int tag_unhandled_key_event_manager = 2131296841;
        public static int tag_unhandled_key_listeners = 2131296842;
        public static int text = 2131296844;
        public static int text2 = 2131296845;
        public static int time = 2131296858;
        public static int title = 2131296859;
        public static int top = 2131296863;

        private Id() {
        }
    }

    /**
     * Inside ResourceIds the simple name Integer refers to this nested class, so code in this file
     * that needs java.lang.Integer must use the qualified name.
     */
    public static final class Integer {
        public static int status_bar_notification_info_maxnum = 2131361810;

        private Integer() {
        }
    }

    /**
     * The fields are not final, so assigning one here changes the id that every later reader sees.
     */
    public static final class Layout {
        public static int notification_action = 2131493002;
        public static int notification_action_tombstone = 2131493003;
        public static int notification_template_custom_big = 2131493028;
        public static int notification_template_icon_group = 2131493029;
        public static int notification_template_part_chronometer = 2131493033;
        public static int notification_template_part_time = 2131493034;

        private Layout() {
        }
    }

    /**
     * Like Integer, this nested String shadows java.lang.String by simple name everywhere inside
     * ResourceIds, Styleable included.
     */
    public static final class String {
        public static int status_bar_notification_info_overflow = 2131755352;

        private String() {
        }
    }

    /**
     * Style, like each other group, is final with a private constructor, so it can be neither
     * subclassed nor instantiated.
     */
    public static final class Style {
        public static int TextAppearance_Compat_Notification = 2131820848;
        public static int TextAppearance_Compat_Notification_Info = 2131820849;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820851;
        public static int TextAppearance_Compat_Notification_Time = 2131820854;
        public static int TextAppearance_Compat_Notification_Title = 2131820856;
        public static int Widget_Compat_NotificationActionContainer = 2131821032;
        public static int Widget_Compat_NotificationActionText = 2131821033;
        public static int Widget_Support_CoordinatorLayout = 2131821080;

        private Style() {
        }
    }

    /**
     * Attribute arrays and the index of each attribute within its array.
     */
    public static final class Styleable {

        /**
         * Read through the ColorStateListItem_ indices 0 to 4; the entry at index 3 equals
         * Attr.alpha, which matches ColorStateListItem_alpha = 3. Entries ascend, and each
         * constant names a fixed position, so inserting or reordering an entry means renumbering
         * the constants after it. The arrays are public and their elements writable, so a write
         * changes every reader's lookups.
         */
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968620, 2130968886};
        /**
         * Eight entries, indices 0 to 7, covered by FontFamily_fontProviderAuthority through
         * FontFamily_fontProviderSystemFontFamily. Index 1 holds 2130968830, which is
         * Attr.fontProviderCerts, as FontFamily_fontProviderCerts = 1 expects.
         */
        public static int[] FontFamily = {2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834,
                2130968835, 2130968836};
        /**
         * Index 0 is Attr.keylines and index 1 is Attr.statusBarBackground, matching
         * CoordinatorLayout_keylines and CoordinatorLayout_statusBarBackground.
         */
        public static int[] CoordinatorLayout = {2130968885, 2130969057};
        /**
         * Seven entries. Indices 1 to 6 hold Attr.layout_anchor, layout_anchorGravity,
         * layout_behavior, layout_dodgeInsetEdges, layout_insetEdge and layout_keyline, so
         * CoordinatorLayout_Layout_layout_behavior = 3 reads 2130968893.
         */
        public static int[] CoordinatorLayout_Layout = {16842931, 2130968891, 2130968892, 2130968893, 2130968937,
                2130968946, 2130968947};
        /**
         * Ten entries. Indices 5 to 9 hold Attr.font, fontStyle, fontVariationSettings, fontWeight
         * and ttcIndex in that order, so FontFamilyFont_fontVariationSettings is 7 and
         * FontFamilyFont_fontWeight is 8.
         */
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968827, 2130968837,
                2130968838, 2130968839, 2130969156};
        /**
         * Twelve entries, and each index from 0 to 11 is claimed by exactly one GradientColor_
         * constant. The constants below are listed out of index order, so check each value, not
         * its place in the listing.
         */
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two entries, read through GradientColorItem_android_color (0) and
         * GradientColorItem_android_offset (1).
         */
        public static int[] GradientColorItem = {16843173, 16844052};
        /**
         * Each constant must be a valid position in the array its prefix names; FontFamily_ values
         * therefore run only from 0 to 7.
         */
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * Index 4 of ColorStateListItem holds 2130968886, an id that no Attr field here defines.
         */
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;
        /**
         * The FontFamilyFont indices are split across this listing: 6 and 9 appear here, the
         * others further down.
         */
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_ttcIndex = 9;
        /**
         * Declared out of numeric order: type is 2 but precedes startX at 8.
         */
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        /**
         * Positions 0 and 1 of the two-entry CoordinatorLayout array.
         */
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        /**
         * The android_ constants take FontFamilyFont indices 0 to 4, ahead of the attributes
         * defined in Attr at 5 to 9.
         */
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_fontVariationSettings = 7;
        /**
         * The remaining CoordinatorLayout_Layout positions are 1, 2, 4, 5 and 6; together with 0
         * and 3 above, they cover all seven entries.
         */
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        /**
         * Styleable exposes only static arrays and indices, so it needs no instances.
         */
        private Styleable() {
        }
    }
}
