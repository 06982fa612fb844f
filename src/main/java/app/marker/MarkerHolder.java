/*
 * Defines the shared shape of a map marker wrapper: subclasses supply center, accuracy, titles and
 * marker entries, while this base keeps the attached map Marker and a visibility flag that starts
 * false.
 */
package app.marker;

import android.content.Context;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class MarkerHolder {

    public Marker marker;
    public boolean visible = false;

    public MarkerHolder() {

    }

    public abstract double getAccuracy();
    public abstract LatLng getCenter();
    public Marker getMarker() {
        return this.marker;
    }
    public abstract List<String> getTitles();
    public abstract List<MarkerStruct> getMarkerStructs();
    public boolean isVisible() {
        return this.visible;
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();

        // Appends the titles list in its default string form, so a holder with titles a and b
        // renders as "[a, b]: false".
        builder.append(getTitles())
                .append(": ")
                .append(this.visible);

        return builder.toString();
    }

    public void onAttached(Context ctx) {

    }

    public abstract void setCenter(LatLng center);
    public abstract void setMarkerStructs(List<MarkerStruct> markerStructs);

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
