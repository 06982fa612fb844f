/*
 * Wraps exactly one marker entry and forwards center, accuracy and title to it, so moving the
 * center moves the entry's own position; list queries return one-element immutable lists.
 */
package app.marker;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class SingleMarkerHolder extends MarkerHolder {

    public MarkerStruct markerStruct;

    public SingleMarkerHolder(MarkerStruct markerStruct) {
        this.markerStruct = markerStruct;
    }

    @Override
    public void onAttached(Context ctx) {
        // Flips rather than sets visibility, so repeated attaches alternate it.
        this.visible = !this.visible;
    }

    @Override
    public double getAccuracy() {
        return this.markerStruct.accuracy;
    }

    @Override
    public LatLng getCenter() {
        return this.markerStruct.getLatLng();
    }

    @Override
    public List<String> getTitles() {
        return Collections.singletonList(this.markerStruct.getDrawableName());
    }

    @Override
    public List<MarkerStruct> getMarkerStructs() {
        return Collections.singletonList(this.markerStruct);
    }

    @Override
    public void setCenter(LatLng latLng) {
        this.markerStruct.setLatLng(latLng);
    }

    @Override
    public void setMarkerStructs(List<MarkerStruct> markerStructs) {
        if (markerStructs == null || markerStructs.isEmpty())
            return;
        // Only the first element is kept; null or empty input leaves the current entry in place.
        this.markerStruct = markerStructs.get(0);
    }
}
