/*
 * Shared integer spacing constants that both templates pass to `generateLayoutParams`;
 * `contentPadding` equals `mediumPadding`.
 */
package miuix.flexible.template;

public class TemplateSpacing {
    public static final int largeSpacing = 16;
    public static final int mediumSpacing = 10;
    public static final int smallSpacing = 8;
    public static final int tinySpacing = 4;

    public static final int mediumPadding = 10;

    public static final int contentPadding = mediumPadding;

}
