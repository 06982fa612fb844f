/*
 * Keeps a two-way index between marker ids and marker holders, so one holder can stand for a group
 * of ids. The add methods write both maps. Removal starts from the holder's id set and clears both
 * sides, and removeMarkers also calls remove() on each holder's marker first.
 */
package app.map.marker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.marker.MarkerHolder;

/**
 * 存了一份 markerId->marker 的分组数据.
 */
public class MarkerRegistry {

    /**
     * key 是 markerId, value 是 {@link MarkerHolder}.
     */
    public final Map<String, MarkerHolder> markersById = new HashMap<>();

    /**
     * key 是 {@link MarkerHolder}, value 是一个 markerId 的集合.
     */
    public final Map<MarkerHolder, Set<String>> idsByMarker = new HashMap<>();

    public void clear() {
        markersById.clear();
        idsByMarker.clear();
    }

    public MarkerHolder getMarker(String markerId) {
        return markersById.get(markerId);
    }

    /**
     * Returns the live key view of markersById, not a copy.
     */
    public Set<String> getMarkerIds() {
        return markersById.keySet();
    }

    public Set<MarkerHolder> getMarkers() {
        return idsByMarker.keySet();
    }

    public MarkerHolder findMarkerByIds(Set<String> markerIds) {
        for (Map.Entry<MarkerHolder, Set<String>> entry : idsByMarker.entrySet()) {
            // Matches on set content through Set.equals and scans every holder. The first exact
            // match wins, and a subset matches nothing.
            if (entry.getValue().equals(markerIds)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void addMarker(String markerId, MarkerHolder marker) {
        markersById.put(markerId, marker);
        Set<String> markers = new HashSet<>();
        markers.add(markerId);
        // Replaces any earlier id set for this holder with a set holding only this id.
        idsByMarker.put(marker, markers);
    }

    public void addMarkers(Set<String> markerIds, MarkerHolder marker) {
        for (String markerId : markerIds) {
            markersById.put(markerId, marker);
        }
        // The caller's set object itself is stored, so later changes to that set change this
        // holder's entry.
        idsByMarker.put(marker, markerIds);
    }

    public void removeMarker(MarkerHolder marker) {
        Set<String> markerIds = idsByMarker.remove(marker);
        if (markerIds == null) {
            return;
        }
        for (String markerId : markerIds) {
            markersById.remove(markerId);
        }
    }

    public void removeMarkers(Set<String> markerIds) {
        for (String markerId : markerIds) {
            MarkerHolder mapMarker = getMarker(markerId);
            if (mapMarker != null) {
                mapMarker.getMarker().remove();
                removeMarker(mapMarker);
            }
        }
    }

}
