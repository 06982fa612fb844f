package app.drawing;

/**
 * Blend modes a {@link LayerStyle} pairs with its layer colors; {@link #value} is the int stored in
 * the style's mode arrays. The values follow Skia's blend mode numbering (SRC_OVER is 3, as in the
 * color/mode pairs of res/values/arrays.xml); PLUS_LIGHTER is Skia's plus mode, PLUS_DARKER (which
 * Skia lacks) takes the next free number after LUMINOSITY.
 */
public enum BlendMode {
    SRC_OVER(3),
    PLUS_LIGHTER(12),
    OVERLAY(15),
    COLOR_DODGE(18),
    COLOR_BURN(19),
    HARD_LIGHT(20),
    SOFT_LIGHT(21),
    LUMINOSITY(28),
    PLUS_DARKER(29);

    public final int value;

    BlendMode(int value) {
        this.value = value;
    }
}
