/*
 * Defines what a map marker entry provides: binding to a map Marker, its position, rotation, icon
 * data and name, and a MarkerState that can be read and set.
 */
package marker.overlay;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import map.MapItem;

public interface MarkerItem {
    public void bindMarker(Marker mMarker);

    public LatLng getPosition();

    public Marker getMarker();

    public MapItem getIconDescriptor();

    public double getRotation();

    public MarkerState getState();

    public void setState(MarkerState state);

    public void setMarkerData(MapItem markerData);

    public String getName();

}
