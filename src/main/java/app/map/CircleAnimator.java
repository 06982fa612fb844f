/*
 * Animates a map circle's radius and center over a fixed 400 ms. animateToRadius runs a float
 * animator from the circle's current radius to the target, shows the circle and turns off the
 * my-location layer when growing, and hides it again once the radius falls below one.
 * animateToPosition runs a 0-to-1 animator and hands the start and target centers to a
 * PositionAnimatorListener. Each call cancels the running animator of its kind, so only the latest
 * request drives the circle.
 */
package app.map;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;

import app.map.marker.MarkerExecutor;

import androidx.annotation.NonNull;

import app.proxy.Logger;

/**
 * @Description: 圆形动画效果工具
 */
public class CircleAnimator {

    /**
     * Last requested target radius, not the drawn radius. It starts as the circle's radius at
     * construction.
     */
    public int radius;
    public final Circle circle;
    public final BaiduMap map;
    public static final long ANIMATION_DURATION_MS = 400;
    public ValueAnimator positionAnimator;
    public ValueAnimator radiusAnimator;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CircleAnimator(Circle circle, BaiduMap map) {
        this.circle = circle;
        this.map = map;
        radius = circle.getRadius();
    }

    public static BaiduMap getMap(CircleAnimator animator) {
        return animator.map;
    }

    public static Circle getCircle(CircleAnimator animator) {
        return animator.circle;
    }

    public static ValueAnimator getRadiusAnimator(CircleAnimator animator) {
        return animator.radiusAnimator;
    }

    public static Handler getMainHandler(CircleAnimator animator) {
        return animator.mainHandler;
    }

    public void animateToRadius(int radius) {
        Logger.log("animateToRadius: " + circle.getRadius() + " : " + radius);
        // Compared against the target rather than the drawn radius, so repeating the same target
        // returns early even while an animation toward it is still running.
        if (radius == this.radius) {
            return;
        }
        this.radius = radius;
        // Cancelling first stops two animators from writing the circle's radius at the same time.
        if (radiusAnimator != null && radiusAnimator.isRunning()) {
            radiusAnimator.cancel();
        }
        if (radius > 0) {
            map.setMyLocationEnabled(false);
            circle.setVisible(true);

        }
        // Starting from the radius drawn now lets a new request continue smoothly from wherever an
        // interrupted animation left the circle.
        radiusAnimator = ValueAnimator.ofFloat(circle.getRadius(), radius);
        radiusAnimator.setDuration(ANIMATION_DURATION_MS);

        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                MarkerExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                float animatedRadius = (float) animation.getAnimatedValue();
                                // Rounding up keeps the radius above zero until the value falls
                                // below one. For example, 12.3 draws as 13 and 0.4 draws as 1.
                                circle.setRadius((int) Math.ceil(animatedRadius));
                                // Only a shrink toward zero reaches this branch. An animated value
                                // of 0.4 on a visible circle schedules the hide.
                                if (animatedRadius < 1.0 && circle.isVisible()) {
                                    // Hiding and the cancel are posted to the main looper rather
                                    // than run on the executor thread, and only act while this
                                    // animation is still the current one.
                                    mainHandler.post(() -> {
                                        if (animation == radiusAnimator) {
                                            map.setMyLocationEnabled(true);
                                            circle.setVisible(false);
                                            cancelRadiusAnimator();
                                        }
                                    });
                                }

                            }

                            private void cancelRadiusAnimator() {
                                radiusAnimator.cancel();
                            }

                        }
                );
            }
        });

        radiusAnimator.start();
    }

    public void animateToPosition(final LatLng targetPosition) {
        // An equal center needs no animation, and the running position animator, if any, is left
        // as it is.
        if (circle.getCenter().equals(targetPosition)) {
            Logger.log("old position equals targetPosition, return ");
            return;
        }

        LatLng oldPosition = circle.getCenter();

        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }

        // The animator yields only a 0-to-1 fraction. The listener gets both endpoint positions to
        // place the center from it.
        positionAnimator = ValueAnimator.ofFloat(0, 1);
        positionAnimator.setDuration(ANIMATION_DURATION_MS);

        positionAnimator.addUpdateListener(
                new PositionAnimatorListener(this, oldPosition, targetPosition)
        );

        positionAnimator.start();
    }

}
