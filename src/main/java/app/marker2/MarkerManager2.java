package app.marker2;

import com.baidu.mapapi.map.Marker;

import java.util.List;

import map.marker.MarkerGroup;
import marker.overlay.MarkerItem;

/**
 * MarkerManager2
 * <p>
 * 标记管理接口
 * <p>
 */
public interface MarkerManager2<T> {
    /**
     * 选择标记所在的选项卡
     *
     * @param tabIndex 选项卡索引
     */
    void selectTab(int tabIndex);

    /**
     * 更新标记
     *
     * @param distance 聚合距离
     */
    boolean updateMarkers(int distance);

    /**
     * 获取聚合标记数据
     *
     * @param groupMarker 聚合标记
     * @return 标记数据列表
     */
    List<T> getGroupDevices(MarkerGroup groupMarker);

    /**
     * 获取地图上的marker
     *
     * @param deviceId 设备id
     * @return marker
     */
    MarkerItem findMarker(String deviceId);

    /**
     * 根据 Overlay 查找 MarkerItem
     *
     * @param marker BaiduMap 的 Marker
     * @return MarkerItem
     */
    MarkerItem findMarkerByOverlay(Marker marker);

    /**
     * 更新标记覆盖物
     */
    void updateOverlays();

    /**
     * 显示标记
     */
    void showMarkers();

    /**
     * 隐藏标记
     */
    void hideMarkers();

    void onMarkerClick(Marker marker);

    /**
     * Finds the backing data for a marker id; returns null if there is none.
     */
    T findDevice(String markerId);

    boolean containsMarker(String markerId);

    MarkerItem getSelectedMarker();
}
