/*
 * Shows and hides views inside a HyperCellLayout by running a ValueAnimator from 0 to 1 or from 1
 * to 0, and passing each value into the view's layout params as animation progress. The view's
 * alpha also changes when the pattern has bit 4 set. Every entry point ends in animateVisibility.
 * It cancels any animator already registered for the view in the shared runningAnimators map and
 * clears the animating flag. It then either sets visibility at once or starts a new animator. When
 * the animator starts, it marks the params as animating and sets gravity and pattern, chosen
 * either by the caller or by the cell's area. When it ends or is cancelled, it clears the flag and
 * removes the view from the map. Views must carry HyperCellLayout.LayoutParams, because the
 * helpers cast to that type.
 */
package app.animation3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import config2.CellAreas;
import screen.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import miuix.flexible.view.HyperCellLayout;

public class CellVisibilityAnimator {
    /**
     * Length in milliseconds, used by animateVisibilityWithListener and so by addAnimatedView and
     * removeViewAnimated.
     */
    public static final int DEFAULT_DURATION = 350;

    // Animators currently running, keyed by the animated view.
    public static final Map<View, Animator> runningAnimators = new HashMap<>();

    /**
     * Callbacks passed on from the animator: onStart after the params are set up, onProgress with
     * each animated value, onEnd only when the animation finishes without being cancelled, and
     * onCancel when it is cancelled.
     */
    public interface VisibilityListener {

        void onStart(View view);

        void onProgress(View view, float progress);

        void onEnd(View view);

        void onCancel(View view);

    }

    /**
     * The view is added first so that it already has HyperCellLayout params when the fade-in reads
     * them.
     */
    public static void addAnimatedView(HyperCellLayout layout, View view, HyperCellLayout.LayoutParams lp) {
        layout.addView(view, lp);
        setVisibilityAnimated(view, true);
    }

    /**
     * The view is detached only in onEnd, so a cancelled fade-out, for example one replaced by a
     * new animation on the same view, leaves it in the layout.
     */
    public static void removeViewAnimated(HyperCellLayout layout, View view) {
        animateVisibilityWithListener(view, false, new VisibilityListener() {
            @Override
            public void onStart(View view) {

            }

            @Override
            public void onProgress(View view, float progress) {

            }

            @Override
            public void onEnd(View view) {
                layout.removeView(view);
            }

            @Override
            public void onCancel(View view) {

            }
        });
    }

    public static void hide(View view) {
        setVisibility(view, View.GONE);
    }

    public static void setVisibility(View view, int visibility) {
        applyVisibility(view, visibility, Gravity.START);
    }

    /**
     * For GONE the gravity argument is ignored and applyAreaLayout chooses defaults by area; any
     * other value is stored directly as the animation pattern bitmask.
     */
    public static void applyVisibility(View view, int visibility, int gravity) {
        HyperCellLayout.LayoutParams lp = (HyperCellLayout.LayoutParams) view.getLayoutParams();
        lp.setAnimating(true);
        if (visibility == View.GONE) {
            applyAreaLayout(view);
        } else {
            lp.setAnimPattern(visibility);
            lp.setAnimGravity(gravity);
        }
    }

    public static void setVisibilityAnimated(View view, boolean appear) {
        animateVisibilityWithListener(view, appear, null);
    }

    public static void setVisibilityAnimatedWithDuration(View view, boolean appear, int duration, int visibility, int gravity) {
        animateVisibility(view, appear, duration, visibility, gravity, null);
    }

    public static void animateVisibilityWithListener(View view, boolean appear, VisibilityListener listener) {
        animateVisibility(view, appear, DEFAULT_DURATION, View.GONE, Gravity.START, listener);
    }

    /**
     * The visibility argument is never applied to the view itself; it only selects the pattern
     * through applyVisibility, while appear decides the final VISIBLE or GONE.
     */
    public static void animateVisibility(View view, boolean appear, int duration, int visibility, int gravity, VisibilityListener listener) {
        // Cancelling first runs the old animator's onAnimationCancel, which also removes the map
        // entry and notifies that animation's listener.
        Animator animator = runningAnimators.get(view);
        if (animator != null) {
            animator.cancel();
            runningAnimators.remove(view);
        }
        clearAnimatingFlag(view);
        // Instant path: the view changes at once and no listener callbacks are made.
        if (visibility == View.VISIBLE || duration == 0) {
            view.setVisibility(appear ? View.VISIBLE : View.GONE);
            return;
        }

        ValueAnimator alphaAnim;
        // Example: with appear=false the value runs from 1 to 0, so a pattern with bit 4 fades
        // alpha from 1.0 to 0.0, and the view is set GONE at the end.
        if (appear) {
            alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        } else {
            alphaAnim = ValueAnimator.ofFloat(1f, 0f);
        }
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.addUpdateListener(animation -> handleAnimationUpdate(view, listener, animation));
        alphaAnim.addListener(new Animator.AnimatorListener() {
            // Each animator has its own flag. Animator.cancel calls onAnimationCancel before
            // onAnimationEnd, so this flag stops the end handling (setting GONE and calling onEnd)
            // from running after a cancel.
            private boolean cancelled;

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // The view is made visible before the first frame so that an appearing view is
                // drawn while progress rises from 0.
                if (appear) {
                    view.setVisibility(View.VISIBLE);
                }
                applyVisibility(view, visibility, gravity);
                if (listener != null) {
                    listener.onStart(view);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (cancelled) {
                    return;
                }
                if (!appear) view.setVisibility(View.GONE);
                clearAnimatingFlag(view);
                runningAnimators.remove(view);
                if (listener != null) {
                    listener.onEnd(view);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                cancelled = true;
                clearAnimatingFlag(view);
                runningAnimators.remove(view);
                if (listener != null) {
                    listener.onCancel(view);
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        // The animator is registered before it starts so that a later call for the same view can
        // find and cancel it.
        runningAnimators.put(view, alphaAnim);
        alphaAnim.start();
    }

    /**
     * Requests a layout only when lp.isAnimating() is true, so calling this on an idle view does no work.
     */
    public static void clearAnimatingFlag(View view) {
        HyperCellLayout.LayoutParams lp = (HyperCellLayout.LayoutParams) view.getLayoutParams();
        if (lp.isAnimating()) {
            lp.setAnimating(false);
            view.requestLayout();
        }
    }

    public static void handleAnimationUpdate(View view, VisibilityListener listener, ValueAnimator value) {
        // The cast holds because the animator was built with ofFloat.
        float progress = (float) value.getAnimatedValue();
        applyAnimationProgress(view, progress);
        if (listener != null) {
            listener.onProgress(view, progress);
        }
    }

    /**
     * Does nothing unless lp.isAnimating() is true.
     */
    public static void applyAnimationProgress(View view, float progress) {
        HyperCellLayout.LayoutParams lp = (HyperCellLayout.LayoutParams) view.getLayoutParams();
        if (lp.isAnimating()) {
            lp.setAnimProgress(progress);
            // bit 4 of the pattern also fades the view
            if ((lp.getAnimPattern() & 4) > 0) {
                view.setAlpha(progress);
            }
            view.requestLayout();
        }
    }

    /**
     * Sets default gravity and pattern from the cell's area, and for text-like areas from the
     * screen orientation at the moment of hiding; Gravity constants double as pattern values here.
     */
    public static void applyAreaLayout(View view) {
        HyperCellLayout.LayoutParams lp = (HyperCellLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.getArea() == CellAreas.Area.area_head)
        {
            lp.setAnimGravity(Gravity.END);
            lp.setAnimPattern(Gravity.RIGHT);
        } else if (lp.getArea() == CellAreas.Area.area_end) {
            lp.setAnimGravity(Gravity.START);
            lp.setAnimPattern(Gravity.RIGHT);
        } else if (lp.getArea() == CellAreas.Area.area_title_comment
                || lp.getArea() == CellAreas.Area.area_comment
                || lp.getArea() == CellAreas.Area.area_text_button) {
            // In landscape, text-like areas animate toward TOP with pattern 6, which has bit 4 set
            // and so also fades; in portrait they behave like the end area.
            if (ScreenUtils.getOrientation(view.getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                lp.setAnimGravity(Gravity.TOP);
                lp.setAnimPattern(6);
            } else {
                lp.setAnimGravity(Gravity.START);
                lp.setAnimPattern(Gravity.RIGHT);
            }
        } else {
            // Any other area uses pattern 7 with START gravity, and since 7 & 4 is nonzero these
            // views fade too.
            lp.setAnimGravity(Gravity.START);
            lp.setAnimPattern(7);
        }
    }
}
