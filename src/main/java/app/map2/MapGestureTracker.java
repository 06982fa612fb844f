/*
 * Records map gestures as click statistics under the click_map event. Double taps are logged on
 * every occurrence. Scroll and pinch-zoom are throttled separately, each keeping its own
 * last-logged time and dropping events within 1000 ms of it. Every callback returns false, and the
 * other gestures record nothing.
 */
package app.map2;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.stat.StatTracker;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;

import java.util.HashMap;
import java.util.Map;

public class MapGestureTracker implements BaiduMap.onMapGestureListener {
    /**
     * Both timestamps are in SystemClock.elapsedRealtime milliseconds and start at 0, so the first
     * gesture is logged unless it arrives within a second of boot.
     */
    public long lastScrollTime;
    public long lastZoomTime;

    public static final String SCROLL_ELEMENT = "scroll";
    public static final String DOUBLE_CLICK_ELEMENT = "double_click";
    public static final String ZOOM_ELEMENT = "zoom";

    @Override
    public boolean onMapDoubleTouch(Point point, MapStatus mapStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("click_element", DOUBLE_CLICK_ELEMENT);
        StatTracker.getInstance().recordClick("click_map", params);
        return false;
    }

    @Override
    public boolean onMapFling(MotionEvent motionEvent, float v, float v1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapKneading(Point point, Point point1, MapStatus mapStatus) {
        // Skipped events do not move the timestamp, so the window counts from the last logged
        // zoom. Events at 5000, 5600 and 6000 ms log at 5000 and 6000, since 6000 minus 5000 is
        // not below 1000.
        if (SystemClock.elapsedRealtime() - lastZoomTime < 1000) {
            return false;
        }
        lastZoomTime = SystemClock.elapsedRealtime();
        Map<String, Object> params = new HashMap<>();
        params.put("click_element", ZOOM_ELEMENT);
        StatTracker.getInstance().recordClick("click_map", params);
        return false;
    }

    @Override
    public boolean onMapOverLooking(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }

    @Override
    public boolean onMapScroll(Point point, Point point1, MapStatus mapStatus) {
        // Same throttle as onMapKneading but with its own timestamp, so scrolling does not
        // suppress zoom records.
        if (SystemClock.elapsedRealtime() - lastScrollTime < 1000) {
            return false;
        }
        lastScrollTime = SystemClock.elapsedRealtime();
        Map<String, Object> params = new HashMap<>();
        params.put("click_element", SCROLL_ELEMENT);
        StatTracker.getInstance().recordClick("click_map", params);
        return false;
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public boolean onMapTwoClick(Point point, Point point1, MapStatus mapStatus) {
        return false;
    }
}
