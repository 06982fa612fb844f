/*
 * A SimpleMarker built from a general MapItem; the cast throws ClassCastException unless the item
 * is a DeviceItem.
 */
package map.marker;

import map.DeviceItem;
import map.MapItem;

public class LegacyMarker extends SimpleMarker {

    public LegacyMarker(MapItem markerData) {
        super((DeviceItem) markerData);
    }

}
