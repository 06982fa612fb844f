// Stand-in for the miuix UI library class miuix.animation.physics.DynamicAnimation, built on
// android.animation.ValueAnimator: drives a FloatProperty of an object to a final value and tells
// update listeners each frame.
package miuix.animation.physics;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.property.FloatProperty;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    final Object target;
    final FloatProperty<Object> property;
    final List<OnAnimationUpdateListener> updateListeners = new ArrayList<>();
    float minimumVisibleChange = 0.002f;
    ValueAnimator animator;

    @SuppressWarnings("unchecked")
    <K> DynamicAnimation(K target, FloatProperty<K> property) {
        this.target = target;
        this.property = (FloatProperty<Object>) property;
    }

    @SuppressWarnings("unchecked")
    public T addUpdateListener(OnAnimationUpdateListener listener) {
        updateListeners.add(listener);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMinimumVisibleChange(float change) {
        minimumVisibleChange = change;
        return (T) this;
    }

    abstract float finalValue();

    abstract long duration();

    /**
     * Unlike a physics spring, this stub eases from the current value to finalValue() over a fixed
     * duration with a decelerate curve, so it never overshoots, even at damping ratios below 1.
     */
    public void start() {
        cancel();
        final float from = property.getValue(target);
        final float to = finalValue();
        if (Math.abs(to - from) < minimumVisibleChange) {
            property.setValue(target, to);
            return;
        }
        final ValueAnimator a = ValueAnimator.ofFloat(from, to);
        a.setDuration(duration());
        a.setInterpolator(new android.view.animation.DecelerateInterpolator(1.5f));
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                property.setValue(target, value);
                for (OnAnimationUpdateListener l : new ArrayList<>(updateListeners)) {
                    // Velocity is always 0 in this stub.
                    l.onAnimationUpdate(DynamicAnimation.this, value, 0f);
                }
            }
        });
        animator = a;
        a.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
