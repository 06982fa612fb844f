/*
 * Maps names to integer identifiers, grouped into nested classes by kind, such as animations,
 * attributes, colors, dimensions, ids, layouts and styles. No method runs here: every member is a
 * public static field with a fixed initializer, and callers read each one by its qualified name.
 * Styleable ties the groups together: each of its int arrays lists identifiers, and each field
 * named after an array plus an attribute gives a position in that array. For index fields without
 * the android_ prefix, the array entry at that position equals a value declared in Attr.
 */
package miuix.viewpager2.generated;

/**
 * Declares only nested classes and no constructor, so Java supplies a public no-argument one, and
 * an instance holds nothing. None of the fields below is final, so none is a compile-time
 * constant: readers fetch the value at run time, and the fields cannot serve as switch case
 * labels.
 */
public final class R2 {
    /**
     * The kinds hold separate, rising value ranges in declaration order. For example, this single
     * value, 2130772018, is below Anim's smallest, 2130837508, and Attr's largest, ttcIndex at
     * 2130970739, is below Bool's smallest, 2131034126. Styleable is the exception, since it holds
     * small indices and arrays.
     */
    public static final class Interpolator {
        public static int fragment_fast_out_extra_slow_in = 2130772018;
    }
    
    /**
     * Six consecutive values, 2130837508 to 2130837513, ordered close, fade, open, with each enter
     * just before its exit, so every exit value is its enter value plus one.
     */
    public static final class Anim {
        public static int fragment_close_enter = 2130837508;
        public static int fragment_close_exit = 2130837509;
        public static int fragment_fade_enter = 2130837510;
        public static int fragment_fade_exit = 2130837511;
        public static int fragment_open_enter = 2130837512;
        public static int fragment_open_exit = 2130837513;
    }
    
    /**
     * Values rise down the list, and here that order follows the character codes of the names.
     * lStar (2130969631) sits before layoutManager (2130969649) because uppercase S sorts below
     * lowercase a. Each Styleable array entry whose index field lacks the android_ prefix equals
     * one of these values. nestedScrollViewStyle and recyclerViewStyle appear in no array.
     */
    public static final class Attr {
        public static int alpha = 2130968721;
        public static int dependencyType = 2130969208;
        public static int effectiveScreenOrientation = 2130969301;
        public static int fastScrollEnabled = 2130969380;
        public static int fastScrollHorizontalThumbDrawable = 2130969381;
        public static int fastScrollHorizontalTrackDrawable = 2130969382;
        public static int fastScrollVerticalThumbDrawable = 2130969383;
        public static int fastScrollVerticalTrackDrawable = 2130969384;
        public static int font = 2130969449;
        public static int fontProviderAuthority = 2130969451;
        public static int fontProviderCerts = 2130969452;
        public static int fontProviderFetchStrategy = 2130969453;
        public static int fontProviderFetchTimeout = 2130969454;
        public static int fontProviderPackage = 2130969455;
        public static int fontProviderQuery = 2130969456;
        public static int fontProviderSystemFontFamily = 2130969457;
        public static int fontStyle = 2130969458;
        public static int fontVariationSettings = 2130969459;
        public static int fontWeight = 2130969460;
        public static int hideInScreenMode = 2130969501;
        public static int lStar = 2130969631;
        public static int layoutManager = 2130969649;
        public static int level = 2130969731;
        /**
         * Appears in three Styleable arrays at different positions: index 0 in Level and
         * MiuixManifestUsesSdk, and index 1 in MiuixManifestModule, where dependencyType's smaller
         * value, 2130969208, takes index 0.
         */
        public static int maxLevel = 2130969829;
        public static int minLevel = 2130969849;
        public static int miuixMarginLeftSystemWindowInsets = 2130969927;
        public static int miuixMarginRightSystemWindowInsets = 2130969928;
        public static int miuixMarginTopSystemWindowInsets = 2130969929;
        public static int miuixPaddingBottomSystemWindowInsets = 2130969934;
        public static int miuixPaddingLeftSystemWindowInsets = 2130969935;
        public static int miuixPaddingRightSystemWindowInsets = 2130969936;
        public static int miuixPaddingTopSystemWindowInsets = 2130969937;
        public static int moduleContent = 2130969980;
        /**
         * Shared by MiuixManifest at index 2 and MiuixManifestModule at index 3, so each array
         * needs its own index field.
         */
        public static int name = 2130970029;
        public static int nestedScrollViewStyle = 2130970082;
        public static int queryPatterns = 2130970267;
        public static int recyclerViewStyle = 2130970286;
        public static int reverseLayout = 2130970296;
        public static int shortcutMatchRequired = 2130970358;
        public static int spanCount = 2130970410;
        public static int stackFromEnd = 2130970438;
        public static int targetLevel = 2130970553;
        public static int ttcIndex = 2130970739;
    }
    
    /**
     * Two adjacent values, with the dark variant one below the light one.
     */
    public static final class Bool {
        public static int miuix_theme_use_light_theme_in_dark = 2131034126;
        public static int miuix_theme_use_light_theme_in_light = 2131034127;
    }
    
    /**
     * The solbevex entries are thirteen consecutive values, 2131101672 to 2131101684, but the list
     * is not contiguous overall. notification_action_color_filter jumps to 2131101892 and
     * notification_icon_bg_color to 2131101894, so no value can be computed from its neighbour.
     */
    public static final class Color2 {
        public static int androidx_core_ripple_material_light = 2131099682;
        public static int androidx_core_secondary_text_default_material_light = 2131099683;
        public static int miuix_solbevex_color_blink_tint = 2131101672;
        public static int miuix_solbevex_color_hover_tint = 2131101673;
        public static int miuix_solbevex_color_hover_tint_dark = 2131101674;
        public static int miuix_solbevex_color_hover_tint_light = 2131101675;
        public static int miuix_solbevex_color_touch_tint = 2131101676;
        public static int miuix_solbevex_color_touch_tint_dark = 2131101677;
        public static int miuix_solbevex_color_touch_tint_dark_p1 = 2131101678;
        public static int miuix_solbevex_color_touch_tint_dark_p2 = 2131101679;
        public static int miuix_solbevex_color_touch_tint_dark_p3 = 2131101680;
        public static int miuix_solbevex_color_touch_tint_light = 2131101681;
        public static int miuix_solbevex_color_touch_tint_light_p1 = 2131101682;
        public static int miuix_solbevex_color_touch_tint_light_p2 = 2131101683;
        public static int miuix_solbevex_color_touch_tint_light_p3 = 2131101684;
        public static int notification_action_color_filter = 2131101892;
        public static int notification_icon_bg_color = 2131101894;
        public static int ripple_material_light = 2131102017;
        public static int secondary_text_default_material_light = 2131102019;
    }
    
    /**
     * Values come in consecutive runs that break between groups. The seven compat entries run from
     * 2131165314 to 2131165320, while fastscroll_default_thickness starts at 2131165421.
     */
    public static final class Dimen {
        public static int compat_button_inset_horizontal_material = 2131165314;
        public static int compat_button_inset_vertical_material = 2131165315;
        public static int compat_button_padding_horizontal_material = 2131165316;
        public static int compat_button_padding_vertical_material = 2131165317;
        public static int compat_control_corner_material = 2131165318;
        public static int compat_notification_large_icon_max_height = 2131165319;
        public static int compat_notification_large_icon_max_width = 2131165320;
        public static int fastscroll_default_thickness = 2131165421;
        public static int fastscroll_margin = 2131165422;
        public static int fastscroll_minimum_range = 2131165423;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165498;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165499;
        public static int item_touch_helper_swipe_escape_velocity = 2131165500;
        public static int notification_action_icon_size = 2131167066;
        public static int notification_action_text_size = 2131167067;
        public static int notification_big_circle_margin = 2131167068;
        public static int notification_content_margin_start = 2131167069;
        public static int notification_large_icon_height = 2131167070;
        public static int notification_large_icon_width = 2131167071;
        public static int notification_main_column_padding_top = 2131167072;
        public static int notification_media_narrow_margin = 2131167073;
        public static int notification_right_icon_size = 2131167074;
        public static int notification_right_side_padding_top = 2131167075;
        public static int notification_small_icon_background_padding = 2131167076;
        public static int notification_small_icon_size_as_large = 2131167077;
        public static int notification_subtext_size = 2131167078;
        public static int notification_top_pad = 2131167079;
        public static int notification_top_pad_large_text = 2131167080;
    }
    
    /**
     * Rising, but with a hole: notification_icon_background is 2131232381 and
     * notification_template_icon_bg is 2131232383, so 2131232382 belongs to no field here.
     */
    public static final class Drawable2 {
        public static int notification_action_background = 2131232374;
        public static int notification_bg = 2131232375;
        public static int notification_bg_low = 2131232376;
        public static int notification_bg_low_normal = 2131232377;
        public static int notification_bg_low_pressed = 2131232378;
        public static int notification_bg_normal = 2131232379;
        public static int notification_bg_normal_pressed = 2131232380;
        public static int notification_icon_background = 2131232381;
        public static int notification_template_icon_bg = 2131232383;
        public static int notification_template_icon_low_bg = 2131232384;
        public static int notification_tile_bg = 2131232385;
        public static int notify_panel_notification_icon_bg = 2131232386;
    }
    
    /**
     * Values rise down the list, but name order does not hold throughout. solbevex_tag_animator
     * (2131362256) sits between dialog_button and forever, so look fields up by name rather than
     * by position.
     */
    public static final class Id {
        public static int accessibility_action_clickable_span = 2131361812;
        /**
         * The 32 custom action ids follow the string order of their suffixes, not numeric order:
         * _0 is 2131361813, _1 is 2131361814, then _10 is 2131361815. A base-plus-n formula fails,
         * because base plus 2 gives _10's value, while _2 actually holds 2131361825, right after
         * _19.
         */
        public static int accessibility_custom_action_0 = 2131361813;
        public static int accessibility_custom_action_1 = 2131361814;
        public static int accessibility_custom_action_10 = 2131361815;
        public static int accessibility_custom_action_11 = 2131361816;
        public static int accessibility_custom_action_12 = 2131361817;
        public static int accessibility_custom_action_13 = 2131361818;
        public static int accessibility_custom_action_14 = 2131361819;
        public static int accessibility_custom_action_15 = 2131361820;
        public static int accessibility_custom_action_16 = 2131361821;
        public static int accessibility_custom_action_17 = 2131361822;
        public static int accessibility_custom_action_18 = 2131361823;
        public static int accessibility_custom_action_19 = 2131361824;
        public static int accessibility_custom_action_2 = 2131361825;
        public static int accessibility_custom_action_20 = 2131361826;
        public static int accessibility_custom_action_21 = 2131361827;
        public static int accessibility_custom_action_22 = 2131361828;
        public static int accessibility_custom_action_23 = 2131361829;
        public static int accessibility_custom_action_24 = 2131361830;
        public static int accessibility_custom_action_25 = 2131361831;
        public static int accessibility_custom_action_26 = 2131361832;
        public static int accessibility_custom_action_27 = 2131361833;
        public static int accessibility_custom_action_28 = 2131361834;
        public static int accessibility_custom_action_29 = 2131361835;
        public static int accessibility_custom_action_3 = 2131361836;
        public static int accessibility_custom_action_30 = 2131361837;
        public static int accessibility_custom_action_31 = 2131361838;
        public static int accessibility_custom_action_4 = 2131361839;
        public static int accessibility_custom_action_5 = 2131361840;
        public static int accessibility_custom_action_6 = 2131361841;
        public static int accessibility_custom_action_7 = 2131361842;
        public static int accessibility_custom_action_8 = 2131361843;
        public static int accessibility_custom_action_9 = 2131361844;
        public static int action_container = 2131361869;
        public static int action_divider = 2131361873;
        public static int action_image = 2131361874;
        public static int action_text = 2131361891;
        public static int actions = 2131361892;
        public static int async = 2131361940;
        public static int blocking = 2131361960;
        public static int both = 2131361963;
        public static int chronometer = 2131362031;
        public static int dialog_button = 2131362148;
        public static int solbevex_tag_animator = 2131362256;
        public static int forever = 2131362259;
        public static int fragment_container_view_tag = 2131362262;
        public static int icon = 2131362314;
        public static int icon_group = 2131362316;
        public static int info = 2131362344;
        public static int italic = 2131362353;
        public static int item_touch_helper_previous_elevation = 2131362357;
        public static int landscape = 2131362370;
        public static int line1 = 2131362380;
        public static int line3 = 2131362381;
        /**
         * Sixteen consecutive values, 2131362488 to 2131362503, in name order.
         */
        public static int miuix_animation_tag_foreground_color = 2131362488;
        public static int miuix_animation_tag_hover_set_translation_x = 2131362489;
        public static int miuix_animation_tag_init_layout = 2131362490;
        public static int miuix_animation_tag_is_dragging = 2131362491;
        public static int miuix_animation_tag_listview_pos = 2131362492;
        public static int miuix_animation_tag_set_height = 2131362493;
        public static int miuix_animation_tag_set_width = 2131362494;
        public static int miuix_animation_tag_touch_listener = 2131362495;
        public static int miuix_animation_tag_view_hover_corners = 2131362496;
        public static int miuix_animation_tag_view_touch_corners = 2131362497;
        public static int miuix_animation_tag_view_touch_padding_rect = 2131362498;
        public static int miuix_animation_tag_view_touch_rect = 2131362499;
        public static int miuix_animation_tag_view_touch_rect_gravity = 2131362500;
        public static int miuix_animation_tag_view_touch_rect_location_mode = 2131362501;
        public static int miuix_animation_tag_view_touch_rect_offset_x = 2131362502;
        public static int miuix_animation_tag_view_touch_rect_offset_y = 2131362503;
        public static int normal = 2131362606;
        public static int notification_background = 2131362615;
        public static int notification_main_column = 2131362616;
        public static int notification_main_column_container = 2131362617;
        public static int portrait = 2131362718;
        public static int right_icon = 2131362780;
        public static int right_side = 2131362781;
        public static int special_effects_controller_view_tag = 2131362888;
        /**
         * The tag_ entries are not contiguous: tag_accessibility_pane_title is 2131362955, while
         * tag_on_apply_window_listener is 2131362958.
         */
        public static int tag_accessibility_actions = 2131362952;
        public static int tag_accessibility_clickable_spans = 2131362953;
        public static int tag_accessibility_heading = 2131362954;
        public static int tag_accessibility_pane_title = 2131362955;
        public static int tag_on_apply_window_listener = 2131362958;
        public static int tag_on_receive_content_listener = 2131362959;
        public static int tag_on_receive_content_mime_types = 2131362960;
        public static int tag_screen_reader_focusable = 2131362962;
        public static int tag_state_description = 2131362966;
        public static int tag_transition_group = 2131362967;
        public static int tag_unhandled_key_event_manager = 2131362968;
        public static int tag_unhandled_key_listeners = 2131362969;
        public static int tag_window_insets_animation_callback = 2131362970;
        public static int text = 2131362972;
        public static int text2 = 2131362973;
        public static int time = 2131363008;
        public static int title = 2131363012;
        public static int view_tree_lifecycle_owner = 2131363114;
        public static int view_tree_saved_state_registry_owner = 2131363116;
        public static int view_tree_view_model_store_owner = 2131363117;
        public static int visible_removing_fragment_view_tag = 2131363119;
    }
    
    public static final class IntegerRes {
        public static int miuix_theme_use_third_party_theme = 2131427401;
        public static int status_bar_notification_info_maxnum = 2131427427;
    }
    
    /**
     * notification_action and its tombstone are adjacent, at 2131558746 and 2131558747, while the
     * template entries jump to 2131558754 and 2131558755 and then to 2131558759.
     */
    public static final class Layout {
        public static int custom_dialog = 2131558436;
        public static int notification_action = 2131558746;
        public static int notification_action_tombstone = 2131558747;
        public static int notification_template_custom_big = 2131558754;
        public static int notification_template_icon_group = 2131558755;
        public static int notification_template_part_chronometer = 2131558759;
        public static int notification_template_part_time = 2131558760;
    }
    
    /**
     * Single entry, above every Layout value and below every Style value.
     */
    public static final class StringRes {
        public static int status_bar_notification_info_overflow = 2131887476;
    }
    
    /**
     * Five TextAppearance values, then two Widget values, rising with gaps, such as Line2 at
     * 2131952376 followed by Time at 2131952379.
     */
    public static final class Style {
        public static int TextAppearance_Compat_Notification = 2131952373;
        public static int TextAppearance_Compat_Notification_Info = 2131952374;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952376;
        public static int TextAppearance_Compat_Notification_Time = 2131952379;
        public static int TextAppearance_Compat_Notification_Title = 2131952381;
        public static int Widget_Compat_NotificationActionContainer = 2131952957;
        public static int Widget_Compat_NotificationActionText = 2131952958;
    }
    
    /**
     * Pairs int arrays with index fields. For an array G, each field G_x holds the position of
     * attribute x inside G, so G[G_x] is the identifier x refers to. The index fields come first,
     * ordered by full name in character-code order rather than by index. ColorStateListItem_alpha
     * (3) therefore precedes ColorStateListItem_android_alpha (1), and FontFamilyFont_ precedes
     * FontFamily_.
     */
    public static final class Styleable {
        /**
         * Capability[0] is 2130970267, equal to Attr.queryPatterns, and index 1 gives 2130970358,
         * which is Attr.shortcutMatchRequired.
         */
        public static int Capability_queryPatterns = 0;
        
        public static int Capability_shortcutMatchRequired = 1;
        
        /**
         * ColorStateListItem[3] is 2130968721, which is Attr.alpha. The three android_ entries
         * hold indices 0 to 2, matching the array's rising value order.
         */
        public static int ColorStateListItem_alpha = 3;
        
        public static int ColorStateListItem_android_alpha = 1;
        
        public static int ColorStateListItem_android_color = 0;
        
        public static int ColorStateListItem_android_lStar = 2;
        
        public static int ColorStateListItem_lStar = 4;
        
        /**
         * The android_ half, indices 0 to 4, runs font, fontWeight, fontStyle, ttcIndex,
         * fontVariationSettings, following the array values. The unprefixed half, 5 to 9, runs
         * font, fontStyle, fontVariationSettings, fontWeight, ttcIndex, following the Attr values.
         * The same attribute name therefore has unrelated indices in the two halves, such as
         * fontWeight at 1 and at 8.
         */
        public static int FontFamilyFont_android_font = 0;
        
        public static int FontFamilyFont_android_fontStyle = 2;
        
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        
        public static int FontFamilyFont_android_fontWeight = 1;
        
        public static int FontFamilyFont_android_ttcIndex = 3;
        
        public static int FontFamilyFont_font = 5;
        
        public static int FontFamilyFont_fontStyle = 6;
        
        public static int FontFamilyFont_fontVariationSettings = 7;
        
        public static int FontFamilyFont_fontWeight = 8;
        
        public static int FontFamilyFont_ttcIndex = 9;
        
        /**
         * FontFamily holds seven consecutive Attr values, 2130969451 to 2130969457, so here index
         * n maps to fontProviderAuthority's value plus n.
         */
        public static int FontFamily_fontProviderAuthority = 0;
        
        public static int FontFamily_fontProviderCerts = 1;
        
        public static int FontFamily_fontProviderFetchStrategy = 2;
        
        public static int FontFamily_fontProviderFetchTimeout = 3;
        
        public static int FontFamily_fontProviderPackage = 4;
        
        public static int FontFamily_fontProviderQuery = 5;
        
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        
        /**
         * Fragment and FragmentContainerView both start with 16842755 at index 0. However,
         * 16842961 is index 1 here but index 2 in Fragment, where 16842960 (its android_id entry)
         * sits in between, so an index field is only valid with its own array.
         */
        public static int FragmentContainerView_android_name = 0;
        
        public static int FragmentContainerView_android_tag = 1;
        
        public static int Fragment_android_id = 1;
        
        public static int Fragment_android_name = 0;
        
        public static int Fragment_android_tag = 2;
        
        /**
         * GradientColorItem[0] is 16843173, the same value ColorStateListItem holds at index 0.
         */
        public static int GradientColorItem_android_color = 0;
        
        public static int GradientColorItem_android_offset = 1;
        
        /**
         * GradientColor indices follow the array values, not the names: startColor 0, endColor 1,
         * type 2, centerX 3, centerY 4, gradientRadius 5, tileMode 6, centerColor 7, then startX
         * through endY at 8 to 11.
         */
        public static int GradientColor_android_centerColor = 7;
        
        public static int GradientColor_android_centerX = 3;
        
        public static int GradientColor_android_centerY = 4;
        
        public static int GradientColor_android_endColor = 1;
        
        public static int GradientColor_android_endX = 10;
        
        public static int GradientColor_android_endY = 11;
        
        public static int GradientColor_android_gradientRadius = 5;
        
        public static int GradientColor_android_startColor = 0;
        
        public static int GradientColor_android_startX = 8;
        
        public static int GradientColor_android_startY = 9;
        
        public static int GradientColor_android_tileMode = 6;
        
        public static int GradientColor_android_type = 2;
        
        /**
         * Level and MiuixManifestUsesSdk hold the same three values in the same order, so their
         * index fields agree: maxLevel 0, minLevel 1, targetLevel 2.
         */
        public static int Level_maxLevel = 0;
        
        public static int Level_minLevel = 1;
        
        public static int Level_targetLevel = 2;
        
        /**
         * The three margin entries are 2130969927 to 2130969929, and the four padding entries are
         * 2130969934 to 2130969937. The gap between these values leaves no hole in the indices,
         * which run 0 to 6.
         */
        public static int MiuixInsets_miuixMarginLeftSystemWindowInsets = 0;
        
        public static int MiuixInsets_miuixMarginRightSystemWindowInsets = 1;
        
        public static int MiuixInsets_miuixMarginTopSystemWindowInsets = 2;
        
        public static int MiuixInsets_miuixPaddingBottomSystemWindowInsets = 3;
        
        public static int MiuixInsets_miuixPaddingLeftSystemWindowInsets = 4;
        
        public static int MiuixInsets_miuixPaddingRightSystemWindowInsets = 5;
        
        public static int MiuixInsets_miuixPaddingTopSystemWindowInsets = 6;
        
        /**
         * Adding dependencyType at index 0 shifts maxLevel and minLevel to 1 and 2. name at 3
         * comes before targetLevel at 4 because 2130970029 is below 2130970553.
         */
        public static int MiuixManifestModule_dependencyType = 0;
        
        public static int MiuixManifestModule_maxLevel = 1;
        
        public static int MiuixManifestModule_minLevel = 2;
        
        public static int MiuixManifestModule_name = 3;
        
        public static int MiuixManifestModule_targetLevel = 4;
        
        public static int MiuixManifestUsesSdk_maxLevel = 0;
        
        public static int MiuixManifestUsesSdk_minLevel = 1;
        
        public static int MiuixManifestUsesSdk_targetLevel = 2;
        
        /**
         * MiuixManifest[1] is Attr.moduleContent, 2130969980, lying between level at index 0 and
         * name at index 2.
         */
        public static int MiuixManifest_level = 0;
        
        public static int MiuixManifest_moduleContent = 1;
        
        public static int MiuixManifest_name = 2;
        
        /**
         * The android_ entries orientation 0, clipToPadding 1 and descendantFocusability 2 follow
         * the rising values 16842948, 16842987 and 16842993.
         */
        public static int RecyclerView_android_clipToPadding = 1;
        
        public static int RecyclerView_android_descendantFocusability = 2;
        
        public static int RecyclerView_android_orientation = 0;
        
        public static int RecyclerView_fastScrollEnabled = 3;
        
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        
        /**
         * RecyclerView[8] is 2130969649, which is Attr.layoutManager. The fast-scroll entries at 3
         * to 7 are five consecutive Attr values, 2130969380 to 2130969384.
         */
        public static int RecyclerView_layoutManager = 8;
        
        public static int RecyclerView_reverseLayout = 9;
        
        /**
         * RecyclerView[10] is 2130970410, which is Attr.spanCount.
         */
        public static int RecyclerView_spanCount = 10;
        
        public static int RecyclerView_stackFromEnd = 11;
        
        /**
         * ResponsiveSpec[0] is 16842960, the value Fragment holds at index 1. Entries 1 and 2
         * equal Attr.effectiveScreenOrientation and Attr.hideInScreenMode.
         */
        public static int ResponsiveSpec_android_id = 0;
        
        public static int ResponsiveSpec_effectiveScreenOrientation = 1;
        
        public static int ResponsiveSpec_hideInScreenMode = 2;
        
        /**
         * ViewPager2 has one entry, 16842948, the same value as RecyclerView[0].
         */
        public static int ViewPager2_android_orientation = 0;
        
        /**
         * Every array here lists its values in rising order, and its index fields match those
         * positions. Inserting a value shifts each later index, so the matching G_x fields must
         * change along with it.
         */
        public static int[] Capability = new int[] {
            2130970267, 2130970358
        };
        
        public static int[] ColorStateListItem = new int[] {
            16843173, 16843551, 16844359, 2130968721, 2130969631
        };
        
        public static int[] FontFamily = new int[] {
            2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457
        };
        
        public static int[] FontFamilyFont = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969449, 2130969458, 2130969459, 2130969460, 2130970739
        };
        
        /**
         * Three rising values, read through the index fields name 0, id 1 and tag 2.
         */
        public static int[] Fragment = new int[] {
            16842755, 16842960, 16842961
        };
        
        public static int[] FragmentContainerView = new int[] {
            16842755, 16842961
        };
        
        public static int[] GradientColor = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        
        public static int[] GradientColorItem = new int[] {
            16843173, 16844052
        };
        
        public static int[] Level = new int[] {
            2130969829, 2130969849, 2130970553
        };
        
        public static int[] MiuixInsets = new int[] {
            2130969927, 2130969928, 2130969929, 2130969934, 2130969935, 2130969936, 2130969937
        };
        
        public static int[] MiuixManifest = new int[] {
            2130969731, 2130969980, 2130970029
        };
        
        public static int[] MiuixManifestModule = new int[] {
            2130969208, 2130969829, 2130969849, 2130970029, 2130970553
        };
        
        public static int[] MiuixManifestUsesSdk = new int[] {
            2130969829, 2130969849, 2130970553
        };
        
        /**
         * Twelve entries, matching the twelve RecyclerView_ index fields, 0 to 11.
         */
        public static int[] RecyclerView = new int[] {
            16842948, 16842987, 16842993, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969649, 2130970296, 2130970410, 2130970438
        };
        
        public static int[] ResponsiveSpec = new int[] {
            16842960, 2130969301, 2130969501
        };
        
        public static int[] ViewPager2 = new int[] {
            16842948
        };
    }
}
