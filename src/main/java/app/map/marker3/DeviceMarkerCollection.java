/*
 * Chooses the bitmap for each device-map marker and leaves adding, updating and removing markers
 * to MarkerRenderer, which calls getIcon whenever it builds or refreshes one. A single marker is
 * drawn as selected, as the user's own device or as a plain circle, tested in that order. A group
 * gets a group bitmap, and any other item type gets a null icon.
 */
package app.map.marker3;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import app.bluetooth.DeviceFidManager;

import map.DeviceItem;
import map.marker.MarkerGroup;
import map.marker.SimpleMarker;
import map.marker2.DeviceMarkerBitmaps;

import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public class DeviceMarkerCollection extends MarkerRenderer {
    public DeviceMarkerCollection(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }

    @Override
    public BitmapDescriptor getIcon(MarkerItem markerItem) {
        if (markerItem instanceof SimpleMarker) {
            // The icon descriptor of a SimpleMarker must be a DeviceItem, or this cast throws.
            DeviceItem item = (DeviceItem) markerItem.getIconDescriptor();
            String fid = item.getDevice().getFid();
            if (markerItem.getState() == MarkerState.SELECTED) {
                return BitmapDescriptorFactory.fromBitmap(
                        DeviceMarkerBitmaps.createClickMarker(context, (SimpleMarker) markerItem)
                );
            }

            // Selection is tested first, so a selected own device still shows the click marker
            // rather than the own-device one.
            if (DeviceFidManager.getFid(context).equals(fid)) {
                return BitmapDescriptorFactory.fromBitmap(
                        DeviceMarkerBitmaps.createOwnDeviceMarker(context, (SimpleMarker) markerItem)
                );
            }
            return BitmapDescriptorFactory.fromBitmap(
                    DeviceMarkerBitmaps.createCircleMarker(context, (SimpleMarker) markerItem)
            );

        }
        if (markerItem instanceof MarkerGroup) {
            return BitmapDescriptorFactory.fromBitmap(
                    DeviceMarkerBitmaps.createGroupMarker(context, (MarkerGroup) markerItem)
            );
        }
        return null;
    }
}
