/*
 * Runs one step of SmoothMarkerMover's queue. It animates the mover's marker from a given start to
 * a target over 1 second and attaches a MoveAnimationListener that starts the next move when the
 * animation ends.
 */
package app.map;

import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.model.LatLng;

public class MoveRunnable implements Runnable{
    public final SmoothMarkerMover mover;
    public final LatLng currentPosition;
    public final LatLng targetPosition;
    public MoveRunnable(final SmoothMarkerMover smoothMarkerMover,final LatLng currentPosition,final LatLng targetPosition){
        this.mover = smoothMarkerMover;
        this.currentPosition = currentPosition;
        this.targetPosition = targetPosition;
    }
    @Override
    public void run() {
        // The start is the position startNextMove read when it queued this task, not the marker's
        // position when run() executes.
        Transformation transformation = new Transformation(currentPosition, targetPosition);
        transformation.setDuration(1_000);
        transformation.setAnimationListener(new MoveAnimationListener(this));

        SmoothMarkerMover.getMarker(mover).setAnimation(transformation);
        SmoothMarkerMover.getMarker(mover).startAnimation();
    }
}
