/*
 * Steps a spring-driven value toward a goal one frame per call, taking each step's velocity from a
 * SpringSolver. start sets two pairs, current toward target and start toward end, and the pair
 * with the larger distance picks the type; advance then moves only that pair. Call start, then
 * call advance until it returns false, reading positions from the getters. The call after the
 * value comes within one unit of its goal snaps the positions and finishes.
 */
package app.ui;

import android.view.animation.AnimationUtils;

public class SpringAnimation2
{
    /**
     * Cap on each step in seconds, about one frame at 60 fps.
     */
    public static final float FRAME_DURATION = 0.016F;
    public static final float MAX_STEP = 1.0F;
    public static final int TYPE_X = 1;
    public static final int TYPE_Y = 2;
    public double currentPosition;
    public double currentValue;
    public double endValue;
    public double initialValue;
    public double lastPosition;
    public long lastFrameTime;
    /**
     * Starts true, so advance returns false until start or setTarget is called.
     */
    public boolean finished = true;
    public boolean reachedTarget;
    public SpringSolver solver;
    public double targetValue;
    public double startValue;
    public long startTime;
    public int type;
    public double velocity;

    public final void finish()
    {
        this.finished = true;
    }

    /**
     * Returns false when there is no solver or the animation has finished, otherwise true. After a
     * step has come within range, the next call snaps lastPosition to endValue and currentPosition
     * to targetValue, whichever type ran, and finishes.
     */
    public boolean advance()
    {
        if (this.solver != null && !this.finished) {
            if (this.reachedTarget) {
                this.finished = true;
                this.lastPosition = this.endValue;
                this.currentPosition = this.targetValue;
                return true;
            } else {
                this.lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
                // Elapsed seconds since the last step, capped at 0.016. For example, 40ms gives
                // 0.04, which is capped to 0.016, and 0ms also gives 0.016, so a step is never
                // zero and never large.
                float frameDuration = (float) (this.lastFrameTime - this.startTime) / 1000.0F;
                frameDuration = Math.min(frameDuration, 0.016F);
                if (frameDuration == 0.0F) {
                    frameDuration = 0.016F;
                }

                this.startTime = this.lastFrameTime;
                double newVelocity;
                // TYPE_Y moves startValue toward endValue with an Euler step into lastPosition,
                // e.g. 100 + 0.016 * 500 = 108.
                if (this.type == 2) {
                    newVelocity = solver.computeVelocity(velocity, frameDuration, endValue, startValue);
                    lastPosition = startValue + frameDuration * newVelocity;
                    velocity = newVelocity;
                    if (this.isClose(this.lastPosition, this.endValue)) {
                        this.reachedTarget = true;
                    } else {
                        // The base advances only when not yet close; the snap on the next call
                        // covers the last gap.
                        this.startValue = this.lastPosition;
                    }
                } else {
                    // TYPE_X moves currentValue toward targetValue into currentPosition in the
                    // same way.
                    newVelocity = solver.computeVelocity(velocity, frameDuration, targetValue, currentValue);
                    this.currentPosition = this.currentValue + frameDuration * newVelocity;
                    velocity = newVelocity;
                    if (this.isClose(this.currentPosition, this.targetValue)) {
                        this.reachedTarget = true;
                    } else {
                        this.currentValue = this.currentPosition;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The getters truncate toward zero, so 99.7 reads as 99.
     */
    public final int getPosition()
    {
        return (int) this.currentPosition;
    }

    public final int getLastPosition()
    {
        return (int) this.lastPosition;
    }

    public final int getTarget()
    {
        return (int) this.targetValue;
    }

    public final int getCurrentValue()
    {
        return (int) this.currentValue;
    }

    public boolean isClose(double value, double target)
    {
        // Within one unit counts as arrived, e.g. 199.2 against a target of 200.
        return Math.abs(value - target) < 1;
    }

    public final boolean isFinished()
    {
        return this.finished;
    }

    /**
     * Resumes stepping but leaves reachedTarget as it is, so after a finished run the next advance
     * snaps straight to the new target.
     */
    public void setTarget(int target)
    {
        this.targetValue = target;
        this.finished = false;
    }

    public void start(
            float currentValue,
            float targetValue,
            float startValue,
            float endValue,
            float velocity1)
    {
        this.finished = false;
        this.reachedTarget = false;
        this.currentValue = currentValue;
        this.targetValue = targetValue;
        this.startValue = startValue;
        this.initialValue = startValue;
        this.lastPosition = (int) startValue;
        this.endValue = endValue;
        this.velocity = velocity1;
        if (Math.abs(velocity) <= 5000.0D) {
            this.solver = new SpringSolver(0.9F, 0.35F);
        } else {
            this.solver = new SpringSolver(0.9F, 0.35F);
        }

        // The larger distance picks the type, and ties go to TYPE_X. For example, start 0 and end
        // 300 against current 50 and target 100 gives TYPE_Y.
        this.type = Math.abs(endValue - startValue) > Math.abs(targetValue - currentValue) ? TYPE_Y : TYPE_X;
        // Time base for measuring the first advance step.
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
    }
}
