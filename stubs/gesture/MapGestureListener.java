// Stand-in for gesture.MapGestureListener of a map utility library the tree lacks (outside code):
// the gesture listener MapView hands to the map; it consumes no gesture, so the map handles them all.
package gesture;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;

public class MapGestureListener implements BaiduMap.onMapGestureListener {
    @Override
    public boolean onMapDoubleTouch(Point point, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapTwoClick(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapKneading(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapOverLooking(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapScroll(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapFling(MotionEvent motionEvent, float v, float v1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }
}
