/*
 * Groups several marker entries under one holder whose center is the arithmetic mean of their
 * positions, computed once at construction; titles are the entries' drawable names in list order,
 * and accuracy is always zero.
 */
package app.marker;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.stream.Collectors;

public class MultiMarkerHolder extends MarkerHolder {

    public LatLng center;
    public List<MarkerStruct> markerStructs;

    public MultiMarkerHolder(List<MarkerStruct> markerStructs) {
        this.markerStructs = markerStructs;

        double tmpLat = 0;
        double tmpLng = 0;
        for (MarkerStruct markerStruct : markerStructs) {
            tmpLat += markerStruct.getLatLng().latitude;
            tmpLng += markerStruct.getLatLng().longitude;
        }

        // Plain averaging, e.g. entries at latitudes 30 and 32 give a center latitude of 31; the
        // center is not recomputed when the entries change later, and an empty list leaves a zero
        // divisor.
        this.center = new LatLng(tmpLat/markerStructs.size(), tmpLng/markerStructs.size());
    }


    @Override
    public double getAccuracy() {
        return 0;
    }

    @Override
    public LatLng getCenter() {
        return this.center;
    }

    @Override
    public List<String> getTitles() {
        return this.markerStructs.stream().map(ms -> ms.getDrawableName()).collect(Collectors.toList());
    }

    @Override
    public List<MarkerStruct> getMarkerStructs() {
        return this.markerStructs;
    }

    @Override
    public void setCenter(LatLng latLng) {
        this.center = latLng;
    }

    @Override
    public void setMarkerStructs(List<MarkerStruct> markerStructs) {
        // Null or empty input is ignored, so the holder keeps its previous entries.
        if (markerStructs == null || markerStructs.isEmpty())
            return;

        this.markerStructs = markerStructs;
    }
}
