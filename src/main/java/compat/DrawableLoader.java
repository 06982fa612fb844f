package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables (vector drawables included) with the context's theme.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
