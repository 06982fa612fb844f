/*
 * Groups int constants in nested static classes that serve only as namespaces. ColorModes,
 * CornerStyles and StrokeStyles each number three states from 0 to 2, and ElevationLevels numbers
 * five from 0 to 4, so these values fit as array indices or switch cases. LayoutConstants,
 * SizeConstants and LookupTables hold fixed numbers, and several of them are marked deprecated.
 */
package miuix.theme.token;

public class TokenConstants {
    @Deprecated
    public static class LayoutConstants {
        public static class LayoutPadding {
            /**
             * Padding holds three values and spacing two, so readers must not assume a common
             * length.
             */
            public static final int[] values = { 19, 3, 3 };
        }

        public static class LayoutSpacing {
            public static final int[] values = { 18, 3 };
        }
    }

    public static class ColorModes {
        public static final int STATE_ONE = 0;
        public static final int STATE_TWO = 1;
        public static final int STATE_THREE = 2;
    }

    public static class ElevationLevels {
        public static final int STATE_ONE = 0;
        public static final int STATE_TWO = 1;
        public static final int STATE_THREE = 2;
        public static final int STATE_FOUR = 3;
        public static final int STATE_FIVE = 4;
    }

    public static class CornerStyles {
        public static final int STATE_ONE = 0;
        public static final int STATE_TWO = 1;
        public static final int STATE_THREE = 2;
    }

    public static class StrokeStyles {
        public static final int MODE_ONE = 0;
        public static final int MODE_TWO = 1;
        public static final int MODE_THREE = 2;
    }

    public static class SizeConstants {
        @Deprecated
        public static final int SIZE_ONE = 66;

        @Deprecated
        public static final int SIZE_TWO = 74;

        @Deprecated
        public static final int SIZE_THREE = 52;

        @Deprecated
        public static final int SIZE_FOUR = 30;

        /**
         * SIZE_FIVE is the only negative size. SIZE_SIX repeats the deprecated SIZE_FOUR value of
         * 30, so the two cannot be told apart by value.
         */
        public static final int SIZE_FIVE = -1;

        public static final int SIZE_SIX = 30;

        public static final int SIZE_SEVEN = 40;

        public static final int SIZE_EIGHT = 70;

        public static final int SIZE_NINE = 100;
    }

    /**
     * The day and night classes declare the same names, keyOne to keyFive, so a caller can pick a
     * class and read the same name from it. In both, keyOne and keyTwo share their first element.
     * The day keyTwo is the only three-element array.
     */
    @Deprecated
    public static class LookupTables {
        public static class DayLookupKeys {
            public static final int[] keyOne = { 1970500467, -1977211354 };
            public static final int[] keyTwo = { 1970500467, -1979711488, 184549375 };
            public static final int[] keyThree = { -2141430692, -1088479457 };
            public static final int[] keyFour = { 1636469386, 1296187970 };
            public static final int[] keyFive = { 1303227821, 862019937 };
        }

        public static class NightLookupKeys {
            public static final int[] keyOne = { -1889443744, -1544359182 };
            public static final int[] keyTwo = { -1889443744, -1543503873 };
            public static final int[] keyThree = { -1502909589, -856295947 };
            public static final int[] keyFour = { -2057807784, 1088676835 };
            public static final int[] keyFive = { -2142417587, 651811289 };
        }
    }
}
