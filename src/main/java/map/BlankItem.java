/*
 * Map item with no image or identity key: both key methods return empty strings.
 */
package map;

import com.baidu.mapapi.model.LatLng;

public class BlankItem extends MapItem {
    public BlankItem(String userId, LatLng latLng, double accuracy) {
        super(userId, latLng, accuracy);
    }

    @Override
    public String getKeyString() {
        return "";
    }

    @Override
    public String getImageUrlKey() {
        return "";
    }
}
