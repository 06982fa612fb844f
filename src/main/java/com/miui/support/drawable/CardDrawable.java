/*
 * Draws a card as a solid fill of a rounded-rect path on top of which the base class then draws.
 * It also reports fixed padding and an outline, either from the path or from a plain round rect.
 * Values arrive three ways: from XML in inflate, from Builder.build(), or from a CardDrawableState
 * in the state constructor. Each way ends in syncToConstantState, which mirrors the live fields
 * into the shared state object. getConstantState().newDrawable() then copies that state into a
 * fresh drawable, which reloads it through restoreFromState.
 */
package com.miui.support.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.support.cardview.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardDrawable extends CardStateDrawable {
    public int backgroundColor;
    public final Paint paint;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public final Rect paddingRect;
    public int cardRadius;
    public CardDrawableState constantState;
    public boolean outlineSupported;

    public CardDrawable() {
        this.paint = new Paint();
        this.paddingRect = new Rect();
        this.outlineSupported = true;
        this.constantState = new CardDrawableState();
    }

    /**
     * Copies the given state into this drawable's own state object, loads the fields from it, then
     * writes them back. The new drawable never shares a mutable state with the drawable it was
     * cloned from.
     */
    public CardDrawable(CardDrawableState state, Resources resources) {
        super(state, resources);
        this.paint = new Paint();
        this.paddingRect = new Rect();
        this.outlineSupported = true;
        this.constantState = new CardDrawableState(state);
        this.restoreFromState(state);
        this.syncToConstantState();
    }

    /**
     * Only the state constructor, inflate and Builder.build() call this. Values changed later
     * through the setters reach getConstantState() only when this runs again.
     */
    public final void syncToConstantState() {
        this.constantState.backgroundColor = this.backgroundColor;
        this.constantState.cardRadius = this.cardRadius;
        this.constantState.paddingLeft = this.paddingLeft;
        this.constantState.paddingTop = this.paddingTop;
        this.constantState.paddingRight = this.paddingRight;
        this.constantState.paddingBottom = this.paddingBottom;
        this.constantState.radiusMode = this.radiusMode;
        this.constantState.outlineSupported = this.outlineSupported;
        this.syncToBaseState();
    }

    /**
     * These pairs are not matched by name (for example STATE_FIVE goes into STATE_ONE). Keep each
     * pairing exactly as written, or state copies will carry values into the wrong slots.
     */
    public final void syncToBaseState() {
        CardStateDrawable.CardState state = this.constantState;
        state.STATE_ONE = this.STATE_FIVE;
        state.STATE_TWO = this.STATE_THREE;
        state.STATE_FIVE = this.nameText;
        state.STATE_SIX = this.cardViewE;
        state.MODE_ONE = this.pageText;
        state.containerB = this.cardViewF;
        state.MODE_TWO = this.pageTextTwo;
        state.TIMEOUT_MS = this.containerC;
        state.containerA = this.infoText;
    }

    /**
     * Sets only the fields this class declares, then rebuilds the padding rect, the paint colour
     * and the corner radii from them.
     */
    public final void restoreFromState(CardDrawableState state) {
        this.paint.setStyle(Paint.Style.FILL);
        this.backgroundColor = state.backgroundColor;
        this.paddingLeft = state.paddingLeft;
        this.paddingRight = state.paddingRight;
        this.paddingTop = state.paddingTop;
        this.paddingBottom = state.paddingBottom;
        this.cardRadius = state.cardRadius;
        this.radiusMode = state.radiusMode;
        this.outlineSupported = state.outlineSupported;
        // The Rect holds the four insets as left, top, right and bottom, not as a rectangle.
        // getPadding copies it out unchanged.
        this.paddingRect.set(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        this.paint.setColor(this.backgroundColor);
        this.applyRadius(this.cardRadius, this.radiusMode);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // An invisible drawable skips the card fill, but super.draw still runs.
        if (this.isVisible()) {
            // The path is rebuilt on every draw from roundRect and radii, so getOutline on newer
            // platforms sees the shape from the last draw.
            this.path.reset();
            this.path.addRoundRect(this.roundRect, this.radii, Path.Direction.CW);
            canvas.drawPath(this.path, this.paint);
        }

        super.draw(canvas);
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        // With outline support off, the default Drawable outline is used instead.
        if (!this.outlineSupported) {
            super.getOutline(outline);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            outline.setPath(this.path);
        } else {
            outline.setRoundRect(this.getBounds(), this.cardRadius);
        }

    }

    @Override
    public int getOpacity() {
        // Zero is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public boolean getPadding(Rect rect) {
        rect.set(this.paddingRect);
        return true;
    }

    @Override
    @Nullable
    public Drawable.ConstantState getConstantState() {
        return this.constantState;
    }

    @Override
    public void inflate(@NonNull Resources resources, @NonNull XmlPullParser parser, @NonNull AttributeSet set, @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(resources, parser, set, theme);
        TypedArray array;
        // With a theme, attribute references to theme values resolve; without one, only the raw
        // attribute set is read.
        if (theme != null) {
            array = theme.obtainStyledAttributes(set, R.styleable.CardDrawable, 0, 0);
        } else {
            array = resources.obtainAttributes(set, R.styleable.CardDrawable);
        }

        this.paint.setStyle(Paint.Style.FILL);
        // Each missing attribute keeps the default given here. Outline support defaults to on,
        // matching the field initialisers.
        this.backgroundColor = array.getColor(R.styleable.CardDrawable_backgroundColor, -16777216);
        this.paddingLeft = array.getDimensionPixelSize(R.styleable.CardDrawable_paddingLeft, 0);
        this.paddingRight = array.getDimensionPixelSize(R.styleable.CardDrawable_paddingRight, 0);
        this.paddingTop = array.getDimensionPixelSize(R.styleable.CardDrawable_paddingTop, 0);
        this.paddingBottom = array.getDimensionPixelSize(R.styleable.CardDrawable_paddingBottom, 0);
        this.cardRadius = array.getDimensionPixelSize(R.styleable.CardDrawable_cardRadius, 0);
        this.radiusMode = array.getInteger(R.styleable.CardDrawable_radiusMode, 0);
        this.outlineSupported = array.getBoolean(R.styleable.CardDrawable_supportOutline, true);
        this.paddingRect.set(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        this.paint.setColor(this.backgroundColor);
        this.applyRadius(this.cardRadius, this.radiusMode);
        // Syncing here makes drawables cloned from getConstantState() carry the inflated values.
        // The TypedArray is recycled only after every value has been read from it.
        this.syncToConstantState();
        array.recycle();
    }

    /**
     * Only the live field and the paint change. The constant state keeps the old colour until
     * syncToConstantState runs again.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.paint.setColor(color);
        this.invalidateSelf();
    }

    /**
     * Only the field changes; no redraw is requested, and the constant state is not updated.
     */
    public void setOutlineSupported(boolean supported) {
        this.outlineSupported = supported;
    }

    public void setPadding(Rect padding) {
        // A null padding is ignored. A Builder with no padding set therefore leaves all four
        // insets at 0.
        if (padding != null) {
            this.paddingLeft = padding.left;
            this.paddingTop = padding.top;
            this.paddingRight = padding.right;
            this.paddingBottom = padding.bottom;
            this.paddingRect.set(padding);
            this.invalidateSelf();
        }

    }

    /**
     * Stores both values before applyRadius, so that restoreFromState and syncToConstantState see
     * the same radius and mode later.
     */
    public void setCardRadius(int radius, int mode) {
        this.cardRadius = radius;
        this.radiusMode = mode;
        this.applyRadius(radius, mode);
        this.invalidateSelf();
    }

    public static final class CardDrawableState extends CardStateDrawable.CardState {
        public int backgroundColor;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int cardRadius;
        public int radiusMode;
        public boolean outlineSupported = true;

        public CardDrawableState() {
        }

        public CardDrawableState(@NonNull CardDrawableState source) {
            super(source);
            this.backgroundColor = source.backgroundColor;
            this.paddingLeft = source.paddingLeft;
            this.paddingRight = source.paddingRight;
            this.paddingTop = source.paddingTop;
            this.paddingBottom = source.paddingBottom;
            this.cardRadius = source.cardRadius;
            this.radiusMode = source.radiusMode;
            this.outlineSupported = source.outlineSupported;
        }

        /**
         * Zero means a configuration change never requires this state to be reloaded.
         */
        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        @NonNull
        public Drawable newDrawable() {
            // Passes a copy, so the new drawable's own constructor copies again and this state
            // object stays untouched.
            return new CardDrawable(new CardDrawableState(this), null);
        }

        @Override
        @NonNull
        public Drawable newDrawable(@Nullable Resources resources) {
            return new CardDrawable(new CardDrawableState(this), resources);
        }
    }

    public static class Builder {
        public float shadowDy;
        public float elevation;
        public int shadowColor;
        public float maxElevation;
        public float shadowRadius;
        public int backgroundColorBuilder;
        public float minElevation;
        public Rect padding;
        public boolean outlineSupported = true;
        public float strokeWidth;
        public float cornerRadius;
        public int radiusMode;
        public int radius;

        public Builder() {
        }

        /**
         * Starts from an empty drawable and applies every Builder field through the drawable's
         * setters, including zeros and the default outline flag.
         */
        public CardDrawable build() {
            CardDrawable drawable = new CardDrawable();
            drawable.setShadowColor(this.shadowColor);
            drawable.setStrokeWidth(this.strokeWidth);
            drawable.setShadowDy(this.shadowDy);
            drawable.setElevation(this.elevation);
            drawable.setCornerRadius(this.cornerRadius);
            drawable.setMaxElevation(this.maxElevation);
            drawable.setShadowRadius(this.shadowRadius);
            drawable.setMinElevation(this.minElevation);
            drawable.setBackgroundColor(this.backgroundColorBuilder);
            drawable.setCardRadius(this.radius, this.radiusMode);
            drawable.setOutlineSupported(this.outlineSupported);
            drawable.setPadding(this.padding);
            // syncToConstantState runs last, after every setter and refresh. That way the state,
            // including the base-class fields copied by syncToBaseState, matches what this
            // drawable shows.
            drawable.refresh();
            drawable.syncToConstantState();
            return drawable;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setShadowDy(float shadowDy) {
            this.shadowDy = shadowDy;
            return this;
        }

        public Builder setElevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setMaxElevation(float maxElevation) {
            this.maxElevation = maxElevation;
            return this;
        }

        public Builder setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setMinElevation(float minElevation) {
            this.minElevation = minElevation;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColorBuilder = color;
            return this;
        }

        /**
         * Radius and mode are stored as a pair and passed together to setCardRadius in build().
         */
        public Builder setRadius(int radius, int mode) {
            this.radius = radius;
            this.radiusMode = mode;
            return this;
        }

        public Builder setOutlineSupported(boolean supported) {
            this.outlineSupported = supported;
            return this;
        }

        /**
         * The Rect is stored as given; build() copies its values into the drawable, and a null
         * leaves the padding at zero.
         */
        public Builder setPadding(Rect padding) {
            this.padding = padding;
            return this;
        }
    }
}
