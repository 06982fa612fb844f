package app.drawing;

/**
 *             VertexLayout - vertex strides and offsets in bytes
 */

public class VertexLayout {

    // Float stride in bytes
    public static int xStride = Float.BYTES, yStride = Float.BYTES, zStride = Float.BYTES, uvStride = Float.BYTES;
    /**
     * wStride spans four floats (16 bytes), while the x, y, z and uv strides each span a single
     * float.
     */
    public static int wStride = 4 * Float.BYTES;

    // Starting offsets
    public static int xOffset = 3 * Float.BYTES;           // 3 × float
    /**
     * 4 × 4 = 16 bytes.
     */
    public static int yOffset = 4 * Float.BYTES;           // 4 × float
    /**
     * zOffset and uvOffset both equal 28 bytes, and wOffset equals xOffset at 12 bytes, so these
     * pairs start at the same byte.
     */
    public static int zOffset = 7 * Float.BYTES;           // 7 × float
    public static int uvOffset = 7 * Float.BYTES;          // 7 × float
    public static int wOffset = 3 * Float.BYTES; // 3 × float

}
