/*
 * Paints a black overlay over the base gradient whose opacity springs up while pressed and back to
 * zero on release. The press and release hooks from the base class each cancel the other spring
 * and start their own. Both springs write blackAlpha through blackAlphaProperty, and their
 * listeners invalidate the drawable so draw repaints the base shape, then the overlay.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import androidx.annotation.RequiresApi;

import miuix.animation.physics.DynamicAnimation;
import miuix.animation.physics.SpringAnimation;
import miuix.animation.property.FloatProperty;

@RequiresApi(api = Build.VERSION_CODES.N)
public class SpringBlackDrawable extends StatefulGradientDrawable {
    public static final int MAX_ALPHA = 255;
    public SpringAnimation pressAnimation;
    public SpringAnimation releaseAnimation;
    public GradientDrawable gradient;
    /**
     * Overlay opacity as a fraction: the springs move it between 0 and 0.05, and drawGradient
     * scales it to the 0..255 alpha range.
     */
    public float blackAlpha = 0f;

    public SpringBlackDrawable() {
        super();
        setupAnimations();
        setupGradient();
    }

    public SpringBlackDrawable(Resources res, Resources.Theme theme, StatefulGradientState state) {
        super(res, theme, state);
        setupAnimations();
        setupGradient();
    }

    /**
     * Field initializers run after the superclass constructor but before the constructor bodies
     * above, so this property exists by the time setupAnimations uses it.
     */
    public FloatProperty<SpringBlackDrawable> blackAlphaProperty =
            new FloatProperty<SpringBlackDrawable>("BlackAlpha") {
                @Override
                public float getValue(SpringBlackDrawable drawable) {
                    return drawable.getBlackAlpha();
                }

                @Override
                public void setValue(SpringBlackDrawable drawable, float value) {
                    drawable.setBlackAlpha(value);
                }
            };

    private void setupAnimations() {
        // The press target of 0.05 gives an alpha of (int)(0.05 * 255) = 12; the minimum visible
        // change 0.00390625 is 1/256, about one step of the 0..255 alpha.
        pressAnimation = new SpringAnimation(this, blackAlphaProperty, 0.05f);
        pressAnimation.getSpring().setStiffness(SPRING_STIFFNESS);
        pressAnimation.getSpring().setDampingRatio(0.99f);
        pressAnimation.setMinimumVisibleChange(0.00390625f);
        pressAnimation.addUpdateListener(this::onPressAnimationUpdate);

        releaseAnimation = new SpringAnimation(this, blackAlphaProperty, 0f);
        releaseAnimation.getSpring().setStiffness(SPRING_STIFFNESS);
        releaseAnimation.getSpring().setDampingRatio(0.99f);
        releaseAnimation.setMinimumVisibleChange(0.00390625f);
        // setBlackAlpha does not invalidate, so this listener and the press listener are what
        // trigger a redraw on each animation frame.
        releaseAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                invalidateSelf();
            }
        });
    }

    /**
     * Lets copies made through getConstantState come back as a SpringBlackDrawable.
     */
    public static class SpringBlackDrawableState extends StatefulGradientState {
        @Override
        public Drawable createDrawable(Resources resources, Resources.Theme theme, StatefulGradientState state) {
            return new SpringBlackDrawable(resources, theme, state);
        }
    }

    @Override
    public StatefulGradientState createState() {
        return new SpringBlackDrawableState();
    }

    @Override
    public void onPressed() {
        // Cancelling the release spring first stops both springs from writing blackAlpha in the
        // same frame.
        releaseAnimation.cancel();
        pressAnimation.start();
    }

    @Override
    public void onReleased() {
        pressAnimation.cancel();
        releaseAnimation.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawGradient(canvas);
    }

    public final void drawGradient(Canvas canvas) {
        // Bounds and corner radius are copied on every draw, so the overlay follows resizes and
        // radius changes of the base shape.
        gradient.setBounds(getBounds());
        gradient.setAlpha((int) (blackAlpha * MAX_ALPHA));
        gradient.setCornerRadius(getCornerRadius());
        gradient.draw(canvas);
    }

    public float getBlackAlpha() {
        return blackAlpha;
    }

    public final void setupGradient() {
        // The colors from getColors are replaced by the solid black set below, so only the alpha
        // set in drawGradient varies between frames.
        gradient = new GradientDrawable(getOrientation(), getColors());
        gradient.setCornerRadius(getCornerRadius());
        gradient.setShape(getShape());
        gradient.setColor(Color.BLACK);
    }

    public final void onPressAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        invalidateSelf();
    }

    public void setBlackAlpha(float alpha) {
        blackAlpha = alpha;
    }
}
