/*
 * A BaseMarker whose constructor accepts only a ShareItem; everything else is inherited.
 */
package map.marker;

import map.ShareItem;

public class ExtendedMarker extends BaseMarker {

    public ExtendedMarker(ShareItem markerData) {
        super(markerData);
    }

}
