/*
 * Base for map items: the id and accuracy are fixed at construction, while the location can
 * change. Subclasses supply the key string and the image URL key.
 */
package map;

import com.baidu.mapapi.model.LatLng;

public abstract class MapItem {
    public final String itemId;
    /**
     * The only mutable field, changed through setLocation.
     */
    public LatLng location;
    public final double accuracy;

    public MapItem(String itemId, LatLng location, double accuracy) {
        this.itemId = itemId;
        this.location = location;
        this.accuracy = accuracy;
    }

    public abstract String getKeyString();

    public abstract String getImageUrlKey();

    public String getId() {
        return this.itemId;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

}
