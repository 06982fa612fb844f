/*
 * Reads values out of styled attribute arrays. For resource references, AppCompatResources is
 * tried first to load color state lists and drawables, and the array's own getter is the fallback.
 * A dimension stored as a reference to another theme attribute is resolved against the context
 * theme. A text size is read from a TextAppearance style and converted to pixels.
 */
package app.ui.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import androidx.appcompat.content.res.AppCompatResources;

import res.R;

public class TypedArrayUtils {

    @Nullable
    public static ColorStateList getColorStateList(@NonNull Context context,
                                                   @NonNull TypedArray a, @AttrRes int index) {
        // The AppCompat path is tried only for a non-zero resource id. A missing value, an inline
        // value or a null load falls through to the TypedArray's own getter.
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getColorStateList(index);
    }

    @Nullable
    public static ColorStateList getColorStateListCompat(@NonNull Context context,
                                                         @NonNull TintTypedArray a, @AttrRes int index) {
        // Same lookup order as getColorStateList, applied to a TintTypedArray.
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getColorStateList(index);
    }

    public static int getComplexUnit(TypedValue typedValue) {
        return typedValue.getComplexUnit();
    }

    public static int getDimensionPixelSizeAttr(@NonNull Context context,
                                                @NonNull TypedArray a,
                                                @AttrRes int index,
                                                int defaultValue) {
        final TypedValue value = new TypedValue();
        // A TYPE_ATTRIBUTE value is an unresolved theme reference whose data holds the target
        // attribute id. A one-element styled array resolves that id through the theme, and the
        // pixel size is read at index 0.
        if (a.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            final TypedArray dimensionAttributes = context.getTheme().obtainStyledAttributes(
                    new int[]{value.data});
            final int dimensionSize = dimensionAttributes.getDimensionPixelSize(0, defaultValue);
            // Recycling happens only after the size has been read, since a recycled array must not
            // be accessed again.
            dimensionAttributes.recycle();
            return dimensionSize;
        } else {
            // For direct values, the array's own conversion to pixels applies, with defaultValue
            // used when the index is unset.
            return a.getDimensionPixelSize(index, defaultValue);
        }
    }

    @Nullable
    public static Drawable getDrawableAttr(@NonNull Context context, @NonNull TypedArray a, @AttrRes int index) {
        // Same fallback order as the color lookups. A non-zero resource id goes through
        // AppCompatResources, and anything else is read with getDrawable.
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                final Drawable value = AppCompatResources.getDrawable(context, resId);
                if (value != null) {
                    return value;
                }
            }
        }
        return a.getDrawable(index);
    }

    /**
     * Returns {@code index} if the array has a value at that index,
     * or {@code fallbackIndex} if it does not.
     */
    @AttrRes
    public static int getResourceIdOrDefault(@NonNull TypedArray a,
                                             @AttrRes int index,
                                             @AttrRes int fallbackIndex) {
        if (a.hasValue(index)) {
            return index;
        } else {
            return fallbackIndex;
        }
    }

    /**
     * Returns the pixel value for textSize from the given TextAppearance style. If the
     * attribute is not set, returns {@code defaultSize}.
     */
    public static int getTextAppearanceTextSize(@NonNull Context context,
                                                @StyleRes int textAppearanceTheme, int defaultSize) {
        // ID_NULL is 0, meaning no style was given, so no attributes are read.
        if (textAppearanceTheme == Resources.ID_NULL) {
            return defaultSize;
        }
        TypedArray textAppearance = context.obtainStyledAttributes(
                textAppearanceTheme, R.styleable.TextAppearance);
        TypedValue textSize = new TypedValue();
        // The value is copied out before recycle, after which textAppearance must not be touched.
        final boolean success = textAppearance.getValue(R.styleable.TextAppearance_android_textSize, textSize);
        textAppearance.recycle();
        if (!success) {
            return defaultSize;
        }
        // For sp, the raw number is multiplied by the display density, not by a font-scaled
        // density. For example, 14sp at density 3.0 gives 42.
        if (getComplexUnit(textSize) == TypedValue.COMPLEX_UNIT_SP) {
            // If textSize is in sp, do conversion.
            float spTextSize = TypedValue.complexToFloat(textSize.data);
            return Math.round(spTextSize * context.getResources().getDisplayMetrics().density);
        } else {
            // Other units such as dp or px use the standard conversion, which rounds and keeps any
            // nonzero size at least one pixel.
            return TypedValue.complexToDimensionPixelSize(
                    textSize.data, context.getResources().getDisplayMetrics());
        }
    }
}
