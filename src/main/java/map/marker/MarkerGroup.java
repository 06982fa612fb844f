/*
 * Marker for a GroupItem that answers questions about the group's child items by scanning its
 * children by id. Each method casts markerData to GroupItem, so if setMarkerData replaces it with
 * another kind of item, these methods throw ClassCastException.
 */
package map.marker;

import java.util.List;

import map.GroupItem;
import map.DeviceItem;
import map.MapItem;
import map.ShareItem;
import marker.overlay.MarkerItem;

public class MarkerGroup extends BaseMarker {

    public MarkerGroup(GroupItem markerData) {
        super(markerData);
    }

    /**
     * The child's id is the receiver of equals, so a child with a null id throws
     * NullPointerException.
     */
    public boolean containsMarker(String markerId) {
        for (MapItem mapItem : ((GroupItem) markerData).getChildren()) {
            if (mapItem.getId().equals(markerId)) {
                return true;
            }
        }
        return false;
    }

    public List<MapItem> getMarkers() {
        return ((GroupItem) markerData).getChildren();
    }

    /**
     * Builds a new wrapper on every call, choosing SimpleMarker for devices and ExtendedMarker for
     * shares. It returns null when no child with that id has either type.
     */
    public MarkerItem getMarker(String markerId) {
        for (MapItem mapItem : ((GroupItem) markerData).getChildren()) {
            if (mapItem.getId().equals(markerId)) {
                MarkerItem markerItem = null;
                if (mapItem instanceof DeviceItem) {
                    markerItem = new SimpleMarker((DeviceItem) mapItem);
                } else if (mapItem instanceof ShareItem) {
                    markerItem = new ExtendedMarker((ShareItem) mapItem);
                }
                // items of other kinds are skipped and the search goes on
                if (markerItem != null) {
                    return markerItem;
                }
            }
        }
        return null;
    }
}
