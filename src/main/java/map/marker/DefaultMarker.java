/*
 * A plain BaseMarker for any MapItem, with no behavior of its own.
 */
package map.marker;

import map.MapItem;

public class DefaultMarker extends BaseMarker {

    public DefaultMarker(MapItem markerData) {
        super(markerData);
    }

}
