package com.miui.support.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the card drawables: holds the card's rounded shape (bounds, corner radii, the path
 * rebuilt from them) and the shadow settings a {@link CardDrawable.Builder} gives, and shares them
 * through a {@link CardState}. The radius mode picks the rounded corners: 1 rounds only the top
 * corners, 2 only the bottom ones, 3 none, any other value all four.
 */
public abstract class CardStateDrawable extends Drawable {
    public static final int RADIUS_MODE_TOP = 1;
    public static final int RADIUS_MODE_BOTTOM = 2;
    public static final int RADIUS_MODE_NONE = 3;

    /** Shadow color. */
    public int STATE_FIVE;
    /** Stroke width. */
    public float STATE_THREE;
    /** Shadow offset along y. */
    public float nameText;
    /** Elevation. */
    public float cardViewE;
    /** Corner radius of the shadow. */
    public float pageText;
    /** Largest elevation. */
    public float cardViewF;
    /** Shadow blur radius. */
    public float pageTextTwo;
    /** Smallest elevation. */
    public float containerC;
    /** Shadow offset along x. */
    public float infoText;

    public int radiusMode;
    public final Path path = new Path();
    public final RectF roundRect = new RectF();
    public final float[] radii = new float[8];
    public int alpha = 255;

    public CardStateDrawable() {
    }

    public CardStateDrawable(CardState state, Resources resources) {
        if (state != null) {
            STATE_FIVE = state.STATE_ONE;
            STATE_THREE = state.STATE_TWO;
            nameText = state.STATE_FIVE;
            cardViewE = state.STATE_SIX;
            pageText = state.MODE_ONE;
            cardViewF = state.containerB;
            pageTextTwo = state.MODE_TWO;
            containerC = state.TIMEOUT_MS;
            infoText = state.containerA;
        }
    }

    /** Sets the corner radii of the card shape for the given radius and mode. */
    public void applyRadius(int radius, int mode) {
        float top = mode == RADIUS_MODE_BOTTOM || mode == RADIUS_MODE_NONE ? 0f : radius;
        float bottom = mode == RADIUS_MODE_TOP || mode == RADIUS_MODE_NONE ? 0f : radius;
        radii[0] = radii[1] = radii[2] = radii[3] = top;
        radii[4] = radii[5] = radii[6] = radii[7] = bottom;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        roundRect.set(bounds);
    }

    public void setShadowColor(int color) {
        STATE_FIVE = color;
    }

    public void setStrokeWidth(float width) {
        STATE_THREE = width;
    }

    public void setShadowDy(float dy) {
        nameText = dy;
    }

    public void setElevation(float elevation) {
        cardViewE = elevation;
    }

    public void setCornerRadius(float radius) {
        pageText = radius;
    }

    public void setMaxElevation(float elevation) {
        cardViewF = elevation;
    }

    public void setShadowRadius(float radius) {
        pageTextTwo = radius;
    }

    public void setMinElevation(float elevation) {
        containerC = elevation;
    }

    /** Redraws with the current settings. */
    public void refresh() {
        invalidateSelf();
    }

    /** Draws over the card's fill; the shadow settings are kept but no shadow is painted here. */
    @Override
    public void draw(@NonNull Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    /** The base settings; a drawable's settings are copied into a new state, never shared. */
    public abstract static class CardState extends Drawable.ConstantState {
        public int STATE_ONE;
        public float STATE_TWO;
        public float STATE_FIVE;
        public float STATE_SIX;
        public float MODE_ONE;
        public float containerB;
        public float MODE_TWO;
        public float TIMEOUT_MS;
        public float containerA;

        public CardState() {
        }

        public CardState(@NonNull CardState source) {
            STATE_ONE = source.STATE_ONE;
            STATE_TWO = source.STATE_TWO;
            STATE_FIVE = source.STATE_FIVE;
            STATE_SIX = source.STATE_SIX;
            MODE_ONE = source.MODE_ONE;
            containerB = source.containerB;
            MODE_TWO = source.MODE_TWO;
            TIMEOUT_MS = source.TIMEOUT_MS;
            containerA = source.containerA;
        }
    }
}
