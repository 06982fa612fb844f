/*
 * Per-frame listener for CircleAnimator's center animation. It keeps the start and target centers,
 * and on each frame it queues a PositionUpdateRunnable on MarkerExecutor to move the circle.
 */
package app.map;

import android.animation.ValueAnimator;

import com.baidu.mapapi.model.LatLng;

import app.map.marker.MarkerExecutor;

import androidx.annotation.NonNull;

public class PositionAnimatorListener implements ValueAnimator.AnimatorUpdateListener{
    public final CircleAnimator circleAnimator;
    public final LatLng startLatLng;
    public final LatLng targetPosition;
    public PositionAnimatorListener(final CircleAnimator circleAnimator, final LatLng startLatLng, final LatLng targetPosition){
        this.circleAnimator = circleAnimator;
        this.startLatLng = startLatLng;
        this.targetPosition = targetPosition;

    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The animator itself is passed on, so the fraction is read when the task runs, not when
        // the frame fired.
        MarkerExecutor.execute(new PositionUpdateRunnable(this,animation));
    }
}
