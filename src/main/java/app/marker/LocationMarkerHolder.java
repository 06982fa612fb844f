/*
 * Holds one map position with an accuracy value and no titles or marker entries, so both list
 * queries return an empty immutable list; the center can be moved, while the accuracy stays as
 * constructed.
 */
package app.marker;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class LocationMarkerHolder extends MarkerHolder {

    public LatLng center;
    public final double accuracy;

    public LocationMarkerHolder(LatLng latLng, double accuracy) {
        this.center = latLng;
        this.accuracy = accuracy;
    }

    @Override
    public void onAttached(Context ctx) {
        // Flips rather than sets the flag, so attaching twice leaves visibility at its earlier
        // value.
        this.visible = !this.visible;
    }

    @Override
    public double getAccuracy() {
        return this.accuracy;
    }

    @Override
    public LatLng getCenter() {
        return this.center;
    }

    @Override
    public List<String> getTitles() {
        return Collections.emptyList();
    }

    @Override
    public List<MarkerStruct> getMarkerStructs() {
        return Collections.emptyList();
    }

    @Override
    public void setCenter(LatLng center) {
        this.center = center;
    }

    @Override
    public void setMarkerStructs(List<MarkerStruct> markerStructs) {
        return;
    }
}
