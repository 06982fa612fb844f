/*
 * Contract for a marker layer: build an icon for an item, add it, update or remove it by name, map
 * a Marker back to its item, and release everything.
 */
package app.map.marker3;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;

import marker.overlay.MarkerItem;

public interface MarkerLayer {
    BitmapDescriptor getIcon(MarkerItem item);

    void addMarker(MarkerItem marker);

    void removeMarker(String markerId);

    void updateMarker(MarkerItem marker);

    void release();

    MarkerItem getItem(Marker marker);
}
