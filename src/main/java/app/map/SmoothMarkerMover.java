/*
 * Queues target positions for one marker and plays them in order. moveTo adds a target and starts
 * a move only when none is running. Each move runs a MoveRunnable on MarkerExecutor, and its end
 * listener calls runNext to take the next target. The moving flag links these steps and is cleared
 * only when startNextMove finds the queue empty.
 */
package app.map;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import app.map.marker.MarkerExecutor;

import java.util.LinkedList;
import java.util.Queue;

public class SmoothMarkerMover {

    public final Marker marker;
    public final Queue<LatLng> pendingTargets;
    public boolean moving;

    public static Marker getMarker(SmoothMarkerMover mover) {
        return mover.marker;
    }

    public SmoothMarkerMover(Marker marker) {
        this.marker = marker;
        this.pendingTargets = new LinkedList<>();
        this.moving = false;
    }

    public void moveTo(LatLng newTarget) {
        pendingTargets.add(newTarget);
        // If marker isn't currently moving, start a new movement
        if (!moving) {
            startNextMove();
        }
    }

    public final void startNextMove() {
        // If there are no new movements queued up, stop
        if (pendingTargets.isEmpty()) {
            moving = false;
            return;
        }

        moving = true;

        // Each leg starts from the marker's position at that moment, so in a chain A to B to C the
        // second leg begins where the first one ended.
        LatLng from = marker.getPosition();
        LatLng to = pendingTargets.poll();

        MarkerExecutor.executeNamed(new MoveRunnable(this, from, to), "moveMyLocationMarker");
    }
    public static void runNext(SmoothMarkerMover mover){
        mover.startNextMove();
    }

}
