// Stand-in for the miuix UI library class miuix.animation.physics.SpringAnimation, built on
// DynamicAnimation (a ValueAnimator): the spring's stiffness sets how long the move to the final
// value takes.
package miuix.animation.physics;

import miuix.animation.property.FloatProperty;

public class SpringAnimation extends DynamicAnimation<SpringAnimation> {

    public static class SpringForce {
        float stiffness = 1500f;
        float dampingRatio = 0.5f;

        public SpringForce setStiffness(float stiffness) {
            this.stiffness = stiffness;
            return this;
        }

        public SpringForce setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }
    }

    private final SpringForce spring = new SpringForce();
    private final float finalPosition;

    public <K> SpringAnimation(K object, FloatProperty<K> property, float finalPosition) {
        super(object, property);
        this.finalPosition = finalPosition;
    }

    public SpringForce getSpring() {
        return spring;
    }

    @Override
    float finalValue() {
        return finalPosition;
    }

    @Override
    long duration() {
        // settling time of a damped spring, about 4 / (damping * natural frequency)
        double omega = Math.sqrt(Math.max(spring.stiffness, 1f));
        double seconds = 4.0 / (Math.max(spring.dampingRatio, 0.05f) * omega);
        return (long) Math.min(Math.max(seconds * 1000, 50), 2000);
    }
}
