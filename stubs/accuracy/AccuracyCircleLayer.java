// Stand-in for accuracy.AccuracyCircleLayer of a map library the tree lacks (outside code): the layer
// that keeps the "my location" accuracy circle (a Baidu map Circle overlay) at the phone's position
// with the accuracy radius in metres; radius 0 hides it.
package accuracy;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;

public class AccuracyCircleLayer {
    private final Circle circle;
    private final BaiduMap baiduMap;

    public AccuracyCircleLayer(Circle circle, BaiduMap baiduMap) {
        this.circle = circle;
        this.baiduMap = baiduMap;
    }

    public void setRadius(int radius) {
        circle.setRadius(radius);
        circle.setVisible(radius > 0);
    }

    public void setCenter(LatLng center) {
        circle.setCenter(center);
    }
}
