// Stand-in for common.AddressItem of a map UI library the tree lacks (outside code): one place
// found by a POI search, as the trusted-location search list shows it.
package common;

import com.baidu.mapapi.model.LatLng;

public class AddressItem {
    private final String title;
    private final String subText;
    private final String distance;
    private final LatLng latLng;
    private final String city;

    public AddressItem(String title, String subText, String distance, LatLng latLng, String city) {
        this.title = title;
        this.subText = subText;
        this.distance = distance;
        this.latLng = latLng;
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public String getSubText() {
        return subText;
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
