/*
 * Shows the tag markers only while tab 0 is selected and hides them on every other tab. Selecting
 * tab 0 also redraws the overlays. All device data handling is inherited unchanged from
 * DynamicMarkerManager.
 */
package app.marker2;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;

public class TagMarkerManager extends DynamicMarkerManager {

    public TagMarkerManager(Context context, BaiduMap baiduMap, int initialTab) {
        super(context, baiduMap, initialTab);
        TAG = "TagMarkerManager";
    }

    @Override
    public boolean shouldHideMarkers() {
        return currentTab != 0;
    }

    @Override
    public void selectTab(int tabIndex) {
        currentTab = tabIndex;
        if (currentTab == 0) {
            showMarkers();
            updateOverlays();
        }else {
            hideMarkers();
        }
    }
}
