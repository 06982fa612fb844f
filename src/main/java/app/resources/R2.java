/*
 * Groups integer resource ids for a card view by kind, as nested classes of static int fields for
 * attributes, colors, dimensions and styles. The styleable class ties them together: its CardView
 * array lists attribute ids in ascending order, and each CardView_ field is the position of one
 * attribute in that array, so a value read from an attribute array built on CardView is found by
 * that index rather than by its id.
 */
package app.resources;

public final class R2 {

    /**
     * These attribute ids reappear inside styleable.CardView; for example, cardCornerRadius's
     * value sits at position 9 there, which matches CardView_cardCornerRadius.
     */
    public static final class attr {
        public static int cardBackgroundColor = 2130968876;
        public static int cardCornerRadius = 2130968879;
        public static int cardElevation = 2130968880;
        public static int cardMaxElevation = 2130968898;
        public static int cardPreventCornerOverlap = 2130968899;
        public static int cardUseCompatPadding = 2130968901;
        public static int cardViewStyle = 2130968902;
        public static int contentPadding = 2130969142;

        public static int contentPaddingBottom = 2130969143;
        public static int contentPaddingLeft = 2130969145;
        public static int contentPaddingRight = 2130969146;
        public static int contentPaddingTop = 2130969148;
    }

    /**
     * Color resource ids; none of these values appear in the styleable array.
     */
    public static final class color {
        public static int cardview_dark_background = 2131099704;
        public static int cardview_light_background = 2131099705;
        public static int cardview_shadow_end_color = 2131099707;
        public static int cardview_shadow_start_color = 2131099708;
    }

    /**
     * Dimension resource ids; like the colors, they are used by id alone and have no styleable
     * position.
     */
    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165282;
        public static int cardview_default_elevation = 2131165283;
        public static int cardview_default_radius = 2131165284;
    }

    /**
     * Style resource ids, in a separate number range from the attribute ids above.
     */
    public static final class style {
        public static int Base_CardView = 2131951667;
        public static int CardView = 2131951944;
        public static int CardView_Dark = 2131951945;
        public static int CardView_Light = 2131951947;
    }

    public static final class styleable {
        /**
         * Positions start at 0 and run without gaps to 29, one for each entry of the 30-entry
         * CardView array, so they must change together with that array's order.
         */
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_android_shadowColor = 2;
        public static int CardView_android_shadowDx = 3;
        public static int CardView_android_shadowDy = 4;
        public static int CardView_android_shadowRadius = 5;
        public static int CardView_cardBackgroundColor = 6;
        public static int CardView_cardBlendColorModes = 7;
        public static int CardView_cardBlendColors = 8;
        public static int CardView_cardCornerRadius = 9;
        public static int CardView_cardElevation = 10;
        public static int CardView_cardMaxElevation = 11;
        public static int CardView_cardPreventCornerOverlap = 12;
        public static int CardView_cardUseCompatPadding = 13;
        public static int CardView_contentPadding = 14;
        public static int CardView_contentPaddingBottom = 15;
        public static int CardView_contentPaddingLeft = 16;
        public static int CardView_contentPaddingRight = 17;
        public static int CardView_contentPaddingTop = 18;
        public static int CardView_miuix_blurRadius = 19;
        public static int CardView_miuix_blurSelfBackground = 20;
        public static int CardView_miuix_drawStrokeOverlay = 21;
        public static int CardView_miuix_shadowDispersion = 22;
        public static int CardView_miuix_strokeColor = 23;
        public static int CardView_miuix_strokeGradientColors = 24;
        public static int CardView_miuix_strokeGradientPositions = 25;
        public static int CardView_miuix_strokeWidth = 26;
        public static int CardView_miuix_useCompatShadow = 27;
        public static int CardView_miuix_useSmooth = 28;
        public static int CardView_outlineStyle = 29;

        /**
         * Sorted ascending, so the six smaller ids fill positions 0 to 5 and
         * attr.cardBackgroundColor lands at position 6; inserting an id would shift every later
         * CardView_ position by one.
         */
        public static int[] CardView = {16843071, 16843072, 16843105, 16843106, 16843107,
                16843108, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968898,
                2130968899, 2130968901, 2130969142, 2130969143, 2130969145, 2130969146, 2130969148,
                2130969962, 2130969963, 2130969964, 2130969965, 2130969967, 2130969968, 2130969969,
                2130969970, 2130969971, 2130969972, 2130970106};
    }
}
