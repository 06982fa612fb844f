/*
 * Base wrapper that adapts a MapItem to the MarkerItem interface used by the overlay, answering
 * name, position and icon queries from the wrapped item. It also keeps the map Marker bound to it
 * and a state that starts as NORMAL. Both are set from outside and only stored here.
 */
package map.marker;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import map.MapItem;
import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public abstract class BaseMarker implements MarkerItem {

    public Marker marker;

    public MapItem markerData;

    public MarkerState state = MarkerState.NORMAL;

    public BaseMarker(MapItem markerData) {
        this.markerData = markerData;
    }

    @Override
    public String getName() {
        // The item's id serves as the name, which is the same string that MarkerGroup matches
        // children against.
        return markerData.getId();
    }

    @Override
    public void bindMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public MapItem getIconDescriptor() {
        return markerData;
    }

    @Override
    public double getRotation() {
        return markerData.getAccuracy();
    }

    @Override
    public Marker getMarker() {
        return marker;
    }

    @Override
    public void setMarkerData(MapItem markerData) {
        this.markerData = markerData;
    }

    @Override
    public LatLng getPosition() {
        return markerData.getLocation();
    }

    @Override
    public MarkerState getState() {
        return state;
    }

    @Override
    public void setState(MarkerState state) {
        this.state = state;
    }
}
