// Small working replacement for the blur helpers' color lookup (blur.ScreenUtils, outside code the
// tree lacks): a theme attribute resolves through the context's theme, anything else is taken as a
// color value.
package blur;

import android.content.Context;
import android.util.TypedValue;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int resolveColor(Context context, int attrOrColor) {
        TypedValue value = new TypedValue();
        if (attrOrColor != 0 && context.getTheme().resolveAttribute(attrOrColor, value, true)) {
            if (value.resourceId != 0) {
                return context.getColor(value.resourceId);
            }
            return value.data;
        }
        return attrOrColor;
    }
}
