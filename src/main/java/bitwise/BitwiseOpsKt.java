/*
 * Bitwise NOT, OR, XOR and AND for byte and short values. Each widens its operands to int, applies
 * the Java operator and casts the result back to the argument's type.
 */
package bitwise;

import kotlin.internal.InlineOnly;

import kotlin.SinceKotlin;

public final class BitwiseOpsKt {
    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte inv(byte b) {
        // XOR with -1 flips every bit, and the cast keeps the low 8 bits. For example, b = 5 gives
        // 5 ^ -1 = -6, which fits a byte as -6.
        return (byte) (b ^ (-1));
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short inv(short s) {
        // (short) 65535 is -1, so all 16 bits flip. Sign extension to int is harmless because the
        // cast drops the upper bits.
        return (short) (s ^ ((short) 65535));
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte or(byte b, byte other) {
        return (byte) (b | other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short or(short s, short other) {
        return (short) (s | other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte xor(byte b, byte other) {
        return (byte) (b ^ other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short xor(short s, short other) {
        return (short) (s ^ other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final byte and(byte b, byte other) {
        return (byte) (b & other);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    public static final short and(short s, short other) {
        return (short) (s & other);
    }
}
