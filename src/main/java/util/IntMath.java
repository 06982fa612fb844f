package util;

/**
 * Bit operations on int values.
 */
public final class IntMath {
    private IntMath() {
    }

    /**
     * Rotates the 32 bits of value left by distance places; bits shifted out at the top come back
     * at the bottom.
     */
    public static int rotate(int value, int distance) {
        return Integer.rotateLeft(value, distance);
    }
}
