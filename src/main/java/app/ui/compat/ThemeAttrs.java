/*
 * Resolves theme attributes of a Context into colors, resource ids, booleans, dimensions,
 * drawables, floats and integers. Most resolvers read into a scratch TypedValue from
 * obtainTypedValue. That scratch value is shared on the main thread and kept per thread elsewhere,
 * and each call overwrites it. resolveTypedValue allocates a fresh value, and the two dimension
 * methods use it. When an attribute is missing or of the wrong type, each method falls back to
 * null, 0, -1 or the caller's default.
 */
package app.ui.compat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.Nullable;

public class ThemeAttrs {

    /**
     * Only calls made on the context's main-looper thread use this instance, so other threads
     * never share it.
     */
    public static final TypedValue sharedValue = new TypedValue();
    public static final ThreadLocal<TypedValue> threadLocalValue = new ThreadLocal<>();

    public ThemeAttrs() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }

    /**
     * Returns a reused value rather than a new one. Callers must read everything they need before
     * the next resolve on the same thread, because that resolve overwrites it.
     */
    public static TypedValue obtainTypedValue(Context context) {
        if (context.getMainLooper().getThread() == Thread.currentThread()) { // fast
            return sharedValue;
        }
        TypedValue value = threadLocalValue.get();
        if (value == null) {
            value = new TypedValue();
            threadLocalValue.set(value);
        }
        return value;
    }


    public static Integer resolveColor(Context context, int attrs) {
        TypedValue value = obtainTypedValue(context);

        // Passing true follows attribute references to their final value. A false return means the
        // theme lacks the attribute, and the method returns null.
        if (context.getTheme().resolveAttribute(attrs, value, true)) {
            // A referenced color resource is loaded from Resources. An inline value is used only
            // if its type is in the color-int range, where data holds the packed color. Any other
            // type, such as a dimension, gives null.
            if (value.resourceId > 0) {
                // color resource
                return context.getResources().getColor(value.resourceId);
            } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // color definition
                return value.data;
            }
        }
        return null;
    }

    public static int resolveResourceId(Context context, int attrs) {
        TypedValue value = obtainTypedValue(context);

        if (context.getTheme().resolveAttribute(attrs, value, true)) {
            // This is 0 when the attribute resolves to an inline value instead of a resource. The
            // -1 below occurs only when the attribute is not found.
            return value.resourceId;
        }

        return -1;
    }

    public static boolean resolveBoolean(Context context, int attrs, boolean defValue) {
        TypedValue value = obtainTypedValue(context);

        // Only boolean-typed values count. Any other type, or a missing attribute, leaves defValue
        // unchanged.
        if (context.getTheme().resolveAttribute(attrs, value, true)
                && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            if (value.resourceId > 0) { // boolean resource
                defValue = context.getResources().getBoolean(value.resourceId);
            } else {
                defValue = value.data != 0;
            }
        }

        return defValue;
    }

    public static int resolveColorInt(Context context, int attrs) {
        Integer result = resolveColor(context, attrs);
        if (result != null) {
            return result;
        } else {
            return context.getResources().getColor(-1);
        }
    }

    /**
     * Unlike resolveColorInt, a missing or non-color attribute returns the caller's color without
     * touching Resources.
     */
    public static int resolveColorOr(Context context, int attrs, int defaultColor) {
        Integer result = resolveColor(context, attrs);
        if (result != null) {
            return result;
        } else {
            return defaultColor;
        }
    }

    /**
     * @param context context
     * @param attr    dimension attribute id
     * @return dimension, or 0 if not defined in theme
     */
    public static float resolveDimension(Context context, int attr) {
        // Uses a freshly allocated TypedValue, so this result never shares the scratch value.
        TypedValue value = resolveTypedValue(context, attr);
        if (value == null) {
            return 0;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            if (value.resourceId > 0) { // dimension resource
                return context.getResources().getDimension(value.resourceId);
            } else {
                // Converts an inline complex dimension with the display metrics. For example, 16dp
                // at density 2.0 gives 32.0.
                return TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
            }
        } else {
            return 0;
        }
    }

    public static int resolveDimensionPixelSize(Context context, int attr) {
        TypedValue value = resolveTypedValue(context, attr);
        if (value == null) {
            return 0;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            if (value.resourceId > 0) { // dimension resource
                return context.getResources().getDimensionPixelSize(value.resourceId);
            } else {
                // Rounds to whole pixels, and a nonzero size becomes at least one pixel. For
                // example, 0.3dp at density 1.0 gives 1.
                return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            }
        } else {
            return 0;
        }
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        TypedValue value = obtainTypedValue(context);
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // Resource references are loaded with the context theme applied. Inline colors become
            // a ColorDrawable, and any other inline type gives null.
            if (value.resourceId > 0) {
                return context.getResources().getDrawable(value.resourceId, context.getTheme());
            } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ColorDrawable(value.data);
            }
        }

        return null;
    }

    /**
     * Resolves a float attribute, or returns {@code defValue} if it is not set.
     */
    public static float resolveFloat(Context context, int attrs, float defValue) {
        TypedValue value = obtainTypedValue(context);

        if (context.getTheme().resolveAttribute(attrs, value, true)
                && value.type == TypedValue.TYPE_FLOAT) {
            if (value.resourceId > 0) { // float resource
                // Below API level Q, a float resource reference leaves defValue, because
                // Resources.getFloat exists only from Q on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    defValue = context.getResources().getFloat(value.resourceId);
                }
            } else {
                defValue = value.getFloat();
            }
        }

        return defValue;
    }

    public static int resolveInteger(Context context, int attrs, int defValue) {
        TypedValue value = obtainTypedValue(context);

        if (context.getTheme().resolveAttribute(attrs, value, true)) {
            // The resource check comes before the type check, so any referenced resource is read
            // through getInteger.
            if (value.resourceId > 0) { // integer resource
                defValue = context.getResources().getInteger(value.resourceId);
            } else if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                defValue = value.data;
            }
        }

        return defValue;
    }

    @Nullable
    public static TypedValue resolveTypedValue(Context context, int attr) {
        TypedValue value = new TypedValue();

        // Returns null only when the theme lacks the attribute. Otherwise the caller owns the new
        // value and may keep it.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }

        return null;
    }

}
