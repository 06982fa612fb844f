/*
 * Pairs a drawable descriptor with a position and an accuracy fixed at construction; the position
 * and descriptor can be replaced later, and the descriptor's markerId serves as the entry's name.
 */
package app.marker;

import app.map.marker.MarkerInfo;

import com.baidu.mapapi.model.LatLng;

public class MarkerStruct {

    public MarkerInfo drawableParam;
    public LatLng latLng;
    public final double accuracy;

    public MarkerStruct(MarkerInfo drawableParam, LatLng latLng, double accuracy) {
        this.drawableParam = drawableParam;
        this.latLng = latLng;
        this.accuracy = accuracy;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    public String getDrawableName() {
        // The holders build their title lists from this value.
        return this.drawableParam.markerId;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setDrawableParam(MarkerInfo drawableParam) {
        this.drawableParam = drawableParam;
    }

    @Override
    public String toString() {
        return "BaseMarkerStruct{" +
                "markerDrawableParam='" + drawableParam + '\'' +
                ", latLng=" + latLng +
                ", accuracy=" + accuracy +
                '}';
    }
}
