/*
 * Static 2D helpers on float coordinates: point distance, distance to the infinite line through
 * two points, bearing, and a cross product whose sign tells which side of a directed line a point
 * lies on. runDemo prints one worked case.
 */
package proximity;

/**
 * 几何工具类 - 提供点线关系的计算功能
 */
public class Geometry {

    /* ---------- 1. 点到点的欧几里得距离 ---------- */
    public static float pointDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /* ---------- 2. 点到直线的垂直距离（线段可退化到端点） ---------- */
    public static float pointToLineDistance(float x, float y,
                                            float x1, float y1,
                                            float x2, float y2) {
        if (x1 == x2 && y1 == y2) {
            // 线段退化为点，直接返回点距离
            return pointDistance(x, y, x1, y1);
        }
        // Coefficients of Ax + By + C = 0 through both points; for (0,0)-(4,0) they are A=0, B=-4,
        // C=0, so point (2,3) gives |-12| / 4 = 3.
        float a = y2 - y1;   // A
        float b = x1 - x2;   // B
        float c = x2 * y1 - x1 * y2;  // C
        return Math.abs(a * x + b * y + c) / (float) Math.sqrt(a * a + b * b);
    }

    /* ---------- 3. 计算从 A 指向 B 的方位角（度） ---------- */
    public static float bearingDegrees(float[] A, float[] B) {
        // Each array needs at least two elements, index 0 as x and index 1 as y.
        float dx = B[0] - A[0];
        float dy = B[1] - A[1];
        // atan2 返回 [-π, π]，转成 [0, 360)
        double deg = Math.toDegrees(Math.atan2(dy, dx));
        // Measured counter-clockwise from the positive x axis; A(0,0), B(0,-1) gives -90, shifted
        // to 270.
        return (float) (deg < 0 ? deg + 360 : deg);
    }

    /* ---------- 4. 示例演示方法 ---------- */
    public static void runDemo(String[] args) {
        {
            float x1 = 0, y1 = 0;
            float x2 = 4, y2 = 0;
            float x  = 2, y  = 3;

            float cp = crossProduct(x1, y1, x2, y2, x, y);
            System.out.println("C点在A->B的" + sideName(cp));
            System.out.printf("C点到直线AB的垂直距离: %.1f%n",
                    lineDistance(x1, y1, x2, y2, x, y));
        }
    }

    /* ---------- 5. 计算叉积 ---------- */
    public static float crossProduct(float x1, float y1,
                                     float x2, float y2,
                                     float x,  float y) {
        // Positive when the point lies counter-clockwise of A→B with y pointing up; the demo gives
        // 4*3 - 0*2 = 12, so sideName picks the left label.
        return (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
    }

    /* ---------- 6. 计算点到直线的垂直距离 ---------- */
    public static double lineDistance(float x1, float y1,
                                      float x2, float y2,
                                      float x,  float y) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Same cross product divided by segment length in double; coincident endpoints give 0/0,
        // which is NaN.
        return Math.abs(dy * (x - x1) - dx * (y - y1))
                / Math.sqrt(dx * dx + dy * dy);
    }

    /* ---------- 7. 辅助：把叉积转成文字 ---------- */
    public static String sideName(float cp) {
        if (cp > 0) return "左侧";
        if (cp < 0) return "右侧";
        return "共线";
    }
}
