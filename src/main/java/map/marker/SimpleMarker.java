/*
 * A BaseMarker whose constructor accepts only a DeviceItem; everything else is inherited.
 */
package map.marker;

import map.DeviceItem;

public class SimpleMarker extends BaseMarker {

    public SimpleMarker(DeviceItem markerData) {
        super(markerData);
    }

}
