/*
 * Gathers integer IDs for colors and tags under two nested holder classes. The fields are static
 * but not final, so any code can reassign them at runtime, and a read returns whatever value was
 * last stored. Nothing here reads or writes them.
 */
package app.solbevex;

/**
 * 动画资源 ID
 */
public final class SolbevexResources {
    /**
     * 颜色类
     */
    public static final class ColorRes {
        /**
         * The thirteen color entries hold consecutive values, 2131101672 through 2131101684, one
         * per name in the order listed, so no two share a value.
         */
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
    }

    /**
     * ID类
     */
    public static final class IdRes {
        /**
         * Only this first tag stands apart in value. The sixteen miuix_animation_tag entries below
         * it run consecutively from 2131362488 to 2131362503.
         */
        public static int solbevex_tag_animator = 2131362256;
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
        /**
         * No value repeats across the two classes, so each number maps back to exactly one name.
         */
        public static int miuix_animation_tag_view_touch_rect_offset_y = 2131362503;
    }
}
