/*
 * Holds a blend configuration as parallel arrays of colors, blend-mode codes and optional stops,
 * split into a base group and an overlay group, and supplies a set of ready-made configurations. A
 * Builder allocates one LayerStyle up front. Each setter writes one whole group into it and
 * returns the builder for chaining, and build hands back that same object. The static initializer
 * runs every preset through this chain once, when the class is first initialized, so the public
 * static fields are filled before outside code can read them. Every holder of a preset shares one
 * object and its arrays, so a write to either is seen by all of them.
 */
package app.drawing;

/**
 *             LayerStyle
 *
 *  A layer style defines how multiple colored layers are blended.
 *
 *  Each layer consists of:
 *    - a color
 *    - a blend mode
 *
 *  Layers are defined in a base group and an optional overlays group.
 *
 *  This class does not perform rendering itself. It only stores the
 *  blending configuration.
 */

public class LayerStyle {

    /**
     * Entry i is drawn with blendModes[i]. The setters do not check that the two arrays have the
     * same length, though every preset here passes arrays of equal length.
     */
    public int[] colors;      // base colors
    /**
     * In every preset these codes are the value field of a BlendMode constant.
     */
    public int[] blendModes;  // base blend modes
    /**
     * Only setLayersWithStops stores a non-null value here, and no preset calls it, so this is
     * null in all of them.
     */
    public float[] stops;     // base colors stops (optional)

    /**
     * Stays null unless setOverlay or setOverlayWithStops is called. Presets built with setLayers
     * alone have no overlay group, so readers must handle null here.
     */
    public int[] overlayColors;     // overlay colors (optional)
    /**
     * Paired by index with overlayColors, under the same unchecked length rule as the base arrays.
     */
    public int[] overlayModes;      // overlay blend modes (optional)
    /**
     * Null in every preset, because only setOverlayWithStops stores a non-null value.
     */
    public float[] overlayStops;    // overlay color stops (optional)

    // ---------------------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------------------

    public static class Builder {

        /**
         * Created once per builder and public, so callers can also reach the style directly before
         * build.
         */
        public final LayerStyle style;

        public Builder() {
            // Every setter writes into this one instance, so a builder reused after build keeps
            // changing the style it already returned.
            style = new LayerStyle();
        }

        public LayerStyle build() {
            // Returns the live instance rather than a copy, so calling build twice yields the same
            // object.
            return style;
        }

        /** Base layers WITHOUT explicit stops. */
        public Builder setLayers(int[] colors, int[] modes) {
            // The arrays are stored by reference, not copied, so later writes to the caller's
            // arrays show up in the style.
            style.colors = colors;
            style.blendModes = modes;
            // Clears stops left by an earlier setLayersWithStops call, so the last base setter
            // called decides whether stops exist. For example, setLayersWithStops(c, m, s)
            // followed by setLayers(c, m) leaves stops null.
            style.stops = null;
            return this;
        }

        /** Base layers WITH explicit stops. */
        public Builder setLayersWithStops(int[] colors, int[] modes, float[] stops) {
            style.colors = colors;
            style.blendModes = modes;
            // Stops are stored as given, with no check of their length against colors or of their
            // order.
            style.stops = stops;
            return this;
        }

        /** Overlay layers WITHOUT explicit stops. */
        public Builder setOverlay(int[] overlayColors, int[] overlayModes) {
            // As with the base setters, the overlay fields now refer to the caller's own arrays.
            style.overlayColors = overlayColors;
            style.overlayModes = overlayModes;
            // Drops overlay stops from a prior setOverlayWithStops call, so the last overlay
            // setter wins, just as for the base group.
            style.overlayStops = null;
            return this;
        }

        /** Overlay layers WITH explicit stops. */
        public Builder setOverlayWithStops(int[] overlayColors, int[] overlayModes, float[] overlayStops) {
            style.overlayColors = overlayColors;
            style.overlayModes = overlayModes;
            // Passing null for overlayStops leaves the style in the same state as calling
            // setOverlay.
            style.overlayStops = overlayStops;
            return this;
        }
    }

    // ---------------------------------------------------------------------------------
    // Predefined styles
    // ---------------------------------------------------------------------------------
    public static LayerStyle
    darkerPlusTint, lighterPlusTint,
    lighterPlusShade, darkerPlusShade,
    lighterPlusGlow, darkerPlusGlow,
    lighterPlusEdge, darkerPlusEdge,
    colorDodgeBlend, overlayDodgeStack,
    colorBurnBlend, overlaySoftLight,
    burnPlusLayers, overlayLighterStack,
    srcOverFade, dodgeFade, burnFade,
    dodgeStack, burnStack, burnLighterStack,
    srcOverBand, lighterBand, burnBand,
    hardLightGlow, burnGlowSoft, overlayEdge, burnEdge,
    lighterOverlayRim,

    luminosityStack, luminosityGlow, luminosityEdge, luminosityBand, luminosityFade,
    luminosityOverlay, luminosityRim, luminosityBurn;

    /**
     * The annotation applies to all four fields declared on the next line. They are still assigned
     * in the static block below, like the other presets.
     */
    @Deprecated
    public static LayerStyle dodgeSrcOverBand, burnSrcOverStack, dodgeEdge, burnShade;


    static {

        // The first eight presets are single-layer styles built as four pairs. Within each pair
        // both members use the same color value and differ only in the mode, PLUS_DARKER or
        // PLUS_LIGHTER. Each preset still gets its own array instance, even where the values
        // match.
        darkerPlusTint = new Builder()
            .setLayers(
                new int[]{0x3BB1B1B1},
                new int[]{BlendMode.PLUS_DARKER.value}
            ).build();

        // Same color as darkerPlusTint, with the mode switched to PLUS_LIGHTER.
        lighterPlusTint = new Builder()
            .setLayers(
                new int[]{0x3BB1B1B1},
                new int[]{BlendMode.PLUS_LIGHTER.value}
            ).build();

        // Starts the Shade pair, which again shares one color between its lighter and darker
        // members.
        lighterPlusShade = new Builder()
            .setLayers(
                new int[]{0x80989898},
                new int[]{BlendMode.PLUS_LIGHTER.value}
            ).build();

        // Darker member of the Shade pair, identical to lighterPlusShade apart from the mode.
        darkerPlusShade = new Builder()
            .setLayers(
                new int[]{0x80989898},
                new int[]{BlendMode.PLUS_DARKER.value}
            ).build();

        // Glow pair, following the Tint and Shade pattern with its own shared color.
        lighterPlusGlow = new Builder()
            .setLayers(
                new int[]{0xB3989898},
                new int[]{BlendMode.PLUS_LIGHTER.value}
            ).build();

        // Darker member of the Glow pair.
        darkerPlusGlow = new Builder()
            .setLayers(
                new int[]{0xB3989898},
                new int[]{BlendMode.PLUS_DARKER.value}
            ).build();

        // Edge pair, the last of the single-layer pairs.
        lighterPlusEdge = new Builder()
            .setLayers(
                new int[]{0xFF989898},
                new int[]{BlendMode.PLUS_LIGHTER.value}
            ).build();

        // Darker member of the Edge pair. The presets after it use two or three base layers, and
        // some add an overlay group through setOverlay.
        darkerPlusEdge = new Builder()
            .setLayers(
                new int[]{0xFF989898},
                new int[]{BlendMode.PLUS_DARKER.value}
            ).build();

        // Base layer part
        // 0x0FFFFFFF
        colorDodgeBlend = new Builder()
            .setLayers(
                new int[]{-6579301, 268435455},
                new int[]{BlendMode.COLOR_DODGE.value, BlendMode.PLUS_LIGHTER.value})
            .build();

        // Overlay layer part
        overlayDodgeStack = new Builder()
            .setLayers(
                new int[]{-2140772762, 653390321, 449958353},
                new int[]{BlendMode.OVERLAY.value, BlendMode.COLOR_DODGE.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        colorBurnBlend = new Builder()
            .setLayers(
                new int[]{-942879540, 777146962},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})
            .build();

        // Overlay layer part
        overlaySoftLight = new Builder()
            .setLayers(
                new int[]{-1719697537, -2130772226},
                new int[]{BlendMode.OVERLAY.value, BlendMode.SOFT_LIGHT.value})
            .build();

        // Base layer part
        burnPlusLayers = new Builder()
            .setLayers(
                new int[]{442918502, 861427800},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.PLUS_DARKER.value})

            // Overlay layer part
            .setOverlay(
                new int[]{694576742, 1293687836, 436207616},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        overlayLighterStack = new Builder()
            .setLayers(
                new int[]{-2052675930, 486539263},
                new int[]{BlendMode.OVERLAY.value, BlendMode.PLUS_LIGHTER.value})

            // Overlay layer part
            .setOverlay(
                new int[]{-1720355467, 1640022208, 1493172224},
                new int[]{BlendMode.OVERLAY.value, BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        srcOverFade = new Builder()
            .setLayers(
                new int[]{1879048192, 335544320},
                new int[]{BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        dodgeFade = new Builder()
            .setLayers(
                new int[]{-428575628, -1722658222, 869388753},
                new int[]{BlendMode.OVERLAY.value, BlendMode.COLOR_DODGE.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        burnFade = new Builder()
            .setLayers(
                new int[]{1719105399, 863270004, 855638016},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        dodgeStack = new Builder()
            .setLayers(
                new int[]{1301254031, 1807794368},
                new int[]{BlendMode.PLUS_LIGHTER.value, BlendMode.COLOR_DODGE.value})

            // Overlay layer part
            .setOverlay(
                new int[]{1305464783, 1388166589, 1895167477},
                new int[]{BlendMode.COLOR_DODGE.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        burnStack = new Builder()
            .setLayers(
                new int[]{1718973813, 1640022208},
                new int[]{BlendMode.PLUS_DARKER.value, BlendMode.COLOR_BURN.value})

            // Overlay layer part
            .setOverlay(
                new int[]{1299543413, 1640022208, 1493172224},
                new int[]{BlendMode.OVERLAY.value, BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        burnLighterStack = new Builder()
            .setLayers(
                new int[]{-855638017, 1593835519, 620756991},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.PLUS_LIGHTER.value, BlendMode.SRC_OVER.value})

            // Overlay layer part
            .setOverlay(
                new int[]{-855638017, -855638017, 1811939327},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        srcOverBand = new Builder()
            .setLayers(
                new int[]{-428838800, -871099372},
                new int[]{BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        lighterBand = new Builder()
            .setLayers(
                new int[]{812477805, 1593835519, 1728053247},
                new int[]{BlendMode.PLUS_LIGHTER.value, BlendMode.PLUS_LIGHTER.value, BlendMode.SRC_OVER.value})

            // Overlay layer part
            .setOverlay(
                new int[]{-1284674195, 1728053247, -1459617793},
                new int[]{BlendMode.COLOR_DODGE.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        burnBand = new Builder()
            .setLayers(
                new int[]{-1803715203, 1711276032},
                new int[]{BlendMode.PLUS_DARKER.value, BlendMode.SRC_OVER.value})

            // Overlay layer part
            .setOverlay(
                new int[]{-1552056963, 864520071, 1761607680},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})

            .build();

        // Base layer part
        hardLightGlow = new Builder()
            .setLayers(
                new int[]{872020473, -1275068417},
                new int[]{BlendMode.OVERLAY.value, BlendMode.HARD_LIGHT.value})
            .build();

        // Base layer part
        burnGlowSoft = new Builder()
            .setLayers(
                new int[]{1962934272, 1375731712},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        overlayEdge = new Builder()
            .setLayers(
                new int[]{-1711276033, -1073741825},
                new int[]{BlendMode.OVERLAY.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        // 0x4D000000
        burnEdge = new Builder()
            .setLayers(
                new int[]{1291845632, -2146299374},
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        // Overlay layer part
        lighterOverlayRim = new Builder()
            .setLayers(
                new int[]{1728053247, -1711933963},
                new int[]{BlendMode.PLUS_LIGHTER.value, BlendMode.SRC_OVER.value})
            .setOverlay(
                new int[]{-2130706433, 1728053247, -1711933963},
                new int[]{BlendMode.OVERLAY.value, BlendMode.COLOR_DODGE.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        // Overlay layer part
        luminosityStack = new Builder()
            .setLayers(
                new int[]{-870770407, 1412510001},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.PLUS_LIGHTER.value})
            .setOverlay(
                new int[]{-1037687258, 1415733858},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.COLOR_DODGE.value})
            .build();

        // Base layer part
        luminosityGlow = new Builder()
            .setLayers(
                new int[]{261724569},
                new int[]{BlendMode.LUMINOSITY.value})
            .build();

        // Base layer part
        luminosityEdge = new Builder()
            .setLayers(
                new int[]{1965500199},
                new int[]{BlendMode.LUMINOSITY.value})
            .build();

        // Base layer part
        // Overlay layer part
        luminosityBand = new Builder()
            .setLayers(
                new int[]{1301714582, 442918502},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.PLUS_DARKER.value})
            .setOverlay(
                new int[]{1301714582, 862348902},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.COLOR_BURN.value})
            .build();

        // Base layer part
        // Overlay layer part
        luminosityFade = new Builder()
            .setLayers(
                new int[]{1301714582, 436207616},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.PLUS_DARKER.value})
            .setOverlay(
                new int[]{864191106, 721420288},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.COLOR_BURN.value})
            .build();

        // Base layer part
        luminosityOverlay = new Builder()
            .setLayers(
                new int[]{-1474355425, -6645094},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.OVERLAY.value})
            .build();

        // Base layer part
        // Overlay layer part
        luminosityRim = new Builder()
            .setLayers(
                new int[]{1723052979, -1637456282},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.PLUS_DARKER.value})
            .setOverlay(
                new int[]{1723052979, -1634824562, 1577058304},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value})
            .build();

        // Base layer part
        luminosityBurn = new Builder()
            .setLayers(
                new int[]{-866033311, 1291845632},
                new int[]{BlendMode.LUMINOSITY.value, BlendMode.COLOR_BURN.value})
            .build();

        // --------------------------------
        // Deprecated styles
        // --------------------------------

        dodgeSrcOverBand = new Builder()
            .setLayers(
                new int[]{-1889443744, -1543503873},                        // base colors color DODGE, src_over
                new int[]{BlendMode.COLOR_DODGE.value, BlendMode.SRC_OVER.value}
            ).build();

        // Three base layers with SRC_OVER in both the second and third slots. No overlay group and
        // no stops are set.
        burnSrcOverStack = new Builder()
            .setLayers(
                new int[]{1970500467, -1979711488, 184549375},              // base colors color BURN, src_over, src_over
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value, BlendMode.SRC_OVER.value}
            ).build();

        // Built with setLayers only, so its overlay fields and stops stay null.
        dodgeEdge = new Builder()
            .setLayers(
                new int[]{-1502909589, -856295947},                        // base colors color DODGE, src_over
                new int[]{BlendMode.COLOR_DODGE.value, BlendMode.SRC_OVER.value}
            ).build();

        // Last assignment in the static block. Once the block finishes, every preset field
        // declared above holds a built style.
        burnShade = new Builder()
            .setLayers(
                new int[]{-2141430692, -1088479457},          // base colors color BURN, src_over
                new int[]{BlendMode.COLOR_BURN.value, BlendMode.SRC_OVER.value}
            ).build();

    }

}
