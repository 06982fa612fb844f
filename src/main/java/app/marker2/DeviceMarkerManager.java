/*
 * Shows the device markers only while tab 1 is selected and hides them on every other tab;
 * forceVisible is a flag that shouldHideMarkers also reads.
 */
package app.marker2;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;

public class DeviceMarkerManager extends DynamicMarkerManager {
    public boolean forceVisible = false;

    public DeviceMarkerManager(Context context, BaiduMap baiduMap, int initialTab) {
        super(context, baiduMap, initialTab);
        TAG = "DeviceMarkerManager";
    }

    @Override
    public boolean shouldHideMarkers() {
        return currentTab != 1 || forceVisible;
    }

    @Override
    public void selectTab(int tabIndex) {
        currentTab = tabIndex;
        // Switching to tab 1 both shows the markers and calls updateOverlays; any other index,
        // including an out-of-range one, only hides them.
        if (currentTab == 1) {
            showMarkers();
            updateOverlays();
        }else {
            hideMarkers();
        }
    }

    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }
}
