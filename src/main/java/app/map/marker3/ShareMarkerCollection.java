/*
 * Marker layer that only chooses bitmaps and leaves adding, updating and removing markers to
 * MarkerRenderer. An ExtendedMarker item gets the click bitmap when it is selected and the circle
 * bitmap otherwise, and every other item is drawn as a MarkerGroup.
 */
package app.map.marker3;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import map.marker.ExtendedMarker;
import map.marker.MarkerGroup;
import map.marker2.MarkerBitmaps;

import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public class ShareMarkerCollection extends MarkerRenderer {
    public ShareMarkerCollection(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }

    @Override
    public BitmapDescriptor getIcon(MarkerItem markerItem) {
        if (markerItem instanceof ExtendedMarker) {
            return BitmapDescriptorFactory.fromBitmap(
                    markerItem.getState() == MarkerState.SELECTED ?
                            MarkerBitmaps.createClickMarker(context, (ExtendedMarker) markerItem) :
                            MarkerBitmaps.createCircleMarker(context, (ExtendedMarker) markerItem)
            );
        }
        // Any item that is not an ExtendedMarker is cast to MarkerGroup, so any other type would
        // throw ClassCastException.
        return BitmapDescriptorFactory.fromBitmap(
                MarkerBitmaps.createGroupMarker(context, (MarkerGroup) markerItem)
        );
    }
}
