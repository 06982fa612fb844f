/*
 * Treats the top byte of a packed 32-bit int color as a signed alpha from -128 to 127, with
 * helpers to read, decrement or replace it.
 */
package com.xiaomi.continuity.channel;

public interface ArgbUtils {

    int FLAG_BIT_0 = 1;
    int FLAG_BIT_1 = 2;
    int FLAG_BIT_4 = 16;
    int FLAG_BIT_5 = 32;
    int FLAG_BIT_6 = 64;
    int FLAG_BIT_7 = 128;
    int ALPHA_MASK = 0xff000000;
    int ALPHA_SHIFT = 24;
    int MAX_ALPHA = 127;
    static int getAlpha(int color) {
        // The arithmetic shift keeps the sign, so 0x80FF0000 gives -128 rather than 128.
        return (color & ALPHA_MASK) >> ALPHA_SHIFT;
    }
    // Decrements the top byte by one when it is non-zero
    static int toSignedColor(int color) {
        int alpha = (color & ALPHA_MASK) >> ALPHA_SHIFT;
        if (alpha == 0) {
            return color;
        }

        return color - 0x01000000;
    }
    static int withAlpha(int color, int alpha) {
        if (alpha > MAX_ALPHA || alpha < 0) {
            return color;
        }

        // Only alpha 0 to 127 reaches this line; e.g. color 0x12345678 with alpha 0x7F gives
        // 0x7F345678.
        return (color & ~ALPHA_MASK) | (alpha << ALPHA_SHIFT);
    }
}
