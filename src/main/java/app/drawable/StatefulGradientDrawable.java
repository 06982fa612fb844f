/*
 * Wraps a GradientDrawable's constant state so the drawable can be copied, always reports itself
 * stateful, and turns each state change into a press or release hook for subclasses. Copies go
 * through StatefulGradientState: newDrawable calls the overridable createDrawable, whose
 * constructor rebuilds a drawable from the wrapped state and takes over its intrinsic size, corner
 * radius, shape and color.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
public class StatefulGradientDrawable extends GradientDrawable {
    public StatefulGradientState state;
    public int intrinsicWidth = -1;  // 保存原始drawable的宽度
    public int intrinsicHeight = -1;  // 保存原始drawable的高度
    public static class StatefulGradientState extends ConstantState {
        public ConstantState wrappedState;

        public StatefulGradientState() {
        }

        @Override
        public Drawable newDrawable() {
            // Returns null until setWrappedState has been given a non-null state.
            if (wrappedState == null) return null;
            return createDrawable(null, null, this);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            if (wrappedState == null) return null;
            return createDrawable(res, null, this);
        }

        @Override
        public Drawable newDrawable(Resources res, Resources.Theme theme) {
            if (wrappedState == null) return null;
            return createDrawable(res, theme, this);
        }

        /**
         * Subclass states override this to return their own drawable type, so copies keep that
         * type.
         */
        public Drawable createDrawable(Resources res, Resources.Theme theme, StatefulGradientState state) {
            return new StatefulGradientDrawable(res, theme, state);
        }

        /**
         * This method and canApplyTheme dereference wrappedState, so it must be set before they
         * are called.
         */
        @Override
        public int getChangingConfigurations() {
            return wrappedState.getChangingConfigurations();
        }

        public void setWrappedState(ConstantState wrappedState) {
            this.wrappedState = wrappedState;
        }

        @Override
        public boolean canApplyTheme() {
            return wrappedState.canApplyTheme();
        }
    }

    public static final float SPRING_STIFFNESS = 986.96f;  // 硬弹簧

    public StatefulGradientDrawable() {
        super();
        state = createState();
        // createState is virtual and runs before subclass field initializers, so overrides must
        // not read subclass fields.
        state.setWrappedState(super.getConstantState());
    }

    public StatefulGradientDrawable(Resources res, Resources.Theme theme, StatefulGradientState state) {
        super();
        Drawable wrappedDrawable;
        // The newDrawable variant follows which arguments are null: no resources, resources
        // without a theme, or both.
        if (res == null) {
            wrappedDrawable = state.wrappedState.newDrawable();
        } else if (theme == null) {
            wrappedDrawable = state.wrappedState.newDrawable(res);
        } else {
            wrappedDrawable = state.wrappedState.newDrawable(res, theme);
        }

        // The passed state is the source drawable's own state object (newDrawable passes this), so
        // this line also repoints the source at the new copy's wrapped state.
        state.setWrappedState(wrappedDrawable.getConstantState());
        this.state = createState();
        this.state.setWrappedState(state.wrappedState);

        // 保存原始drawable的尺寸
        intrinsicWidth = wrappedDrawable.getIntrinsicWidth();
        intrinsicHeight = wrappedDrawable.getIntrinsicHeight();

        if (wrappedDrawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) wrappedDrawable;
            setCornerRadius(gradientDrawable.getCornerRadius());
            setShape(gradientDrawable.getShape());
            setColor(gradientDrawable.getColor());
        }
    }

    public StatefulGradientState createState() {
        return new StatefulGradientState();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return state;
    }

    public void onPressed() {
    }

    public void onReleased() {
    }
    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        boolean pressed = false;
        // Any state_pressed entry counts: {state_enabled, state_pressed} leads to onPressed, while
        // {state_enabled} leads to onReleased.
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        // One of the two hooks runs on every state change, even when only another state such as
        // focus changed, so the hooks must tolerate repeated calls.
        if (pressed) {
            onPressed();
        }

        if (!pressed) {
            onReleased();
        }

        return changed;
    }
}
