/*
 * Moves the circle's center to the point between the listener's start and target given by the
 * animator's current fraction.
 */
package app.map;

import android.animation.ValueAnimator;

import com.baidu.mapapi.model.LatLng;

public class PositionUpdateRunnable implements Runnable{
    public final PositionAnimatorListener listener;
    public final ValueAnimator animation;
    public PositionUpdateRunnable(final PositionAnimatorListener listener,final ValueAnimator animation){
        this.listener = listener;
        this.animation = animation;
    }

    @Override
    public void run() {
        float v = (float) animation.getAnimatedValue();
        // Linear interpolation in degrees. For example, start (30, 120), target (31, 121) and v =
        // 0.25 give (30.25, 120.25).
        double newLat = listener.startLatLng.latitude
                + (listener.targetPosition.latitude - listener.startLatLng.latitude)
                * v;
        double newLng = listener.startLatLng.longitude
                + (listener.targetPosition.longitude - listener.startLatLng.longitude)
                * v;
        LatLng center = new LatLng(newLat, newLng);
        CircleAnimator.getCircle(listener.circleAnimator).setCenter(center);
    }
}
