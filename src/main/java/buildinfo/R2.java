/*
 * Holds integer resource identifiers for one XML resource and two styles, grouped by resource
 * kind.
 */
package buildinfo;

public final class R2 {
    public static final class Xml {
        public static int static_pair_service_list = 2132082699;
    }

    public static final class Style {
        public static int DialogActivityAnimation = 2131951955;
        public static int TranslucentDialogTheme = 2131952780;
    }
}
