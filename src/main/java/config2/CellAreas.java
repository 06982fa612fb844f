/*
 * Gathers resource ids from tx.R into two nested holders. Area holds the view ids a flexible list
 * template places its cells in, and Layout holds the message template layouts. Template code can
 * then refer to these ids in one place.
 */
package config2;

import tx.R;

/**
 * The cell areas of the flexible list templates (the view ids a template places) and the layouts
 * the area-mapping templates inflate.
 */
public final class CellAreas {
    /**
     * Never instantiated; the class only groups the nested id holders and their constants.
     */
    private CellAreas() {
    }

    public static final class Area {
        public static final int area_head = R.id.area_head;
        public static final int area_title = R.id.area_title;
        public static final int area_title_comment = R.id.area_title_comment;
        public static final int area_content = R.id.area_content;
        public static final int area_comment = R.id.area_comment;
        public static final int area_status = R.id.area_status;
        public static final int area_text_button = R.id.area_text_button;
        public static final int area_end = R.id.area_end;
        public static final int view_auxiliary = R.id.view_auxiliary;
        public static final int view_auxiliary2 = R.id.view_auxiliary2;

        private Area() {
        }
    }

    public static final class Layout {
        public static final int template_message_normal = R.layout.template_message_normal;
        public static final int template_message_large = R.layout.template_message_large;

        private Layout() {
        }
    }
}
