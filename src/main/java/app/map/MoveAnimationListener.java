/*
 * Finishes one step of SmoothMarkerMover's queue. When the move animation ends, it puts the marker
 * at the target and asks the mover to start the next queued move. The cancel, start and repeat
 * callbacks do nothing.
 */
package app.map;

import com.baidu.mapapi.animation.Animation;

public class MoveAnimationListener implements Animation.AnimationListener{
    public final MoveRunnable moveRunnable;
    public MoveAnimationListener(MoveRunnable moveRunnable){
        this.moveRunnable = moveRunnable;
    }
    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {
        // A null target skips the position update, but the queue still advances.
        if (moveRunnable.targetPosition != null) {
            SmoothMarkerMover.getMarker(moveRunnable.mover).setPosition(moveRunnable.targetPosition);
        }
        SmoothMarkerMover.runNext(moveRunnable.mover);

    }

    @Override
    public void onAnimationCancel() {

    }

    @Override
    public void onAnimationRepeat() {

    }

}
