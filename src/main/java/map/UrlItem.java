/*
 * DeviceItem built without a device, holding only a URL. It overrides each DeviceItem method, so
 * none of them reads the null deviceWithComponent.
 */
package map;

import com.baidu.mapapi.model.LatLng;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

public class UrlItem extends DeviceItem {

    public final String url;

    public UrlItem(String id, LatLng latLng, double accuracy, String url) {
        // Passes null for deviceWithComponent, so any new DeviceItem method that reads that field
        // must also be overridden here.
        super(id, latLng, accuracy, null);
        this.url= url;
    }

    @Override
    public String getImageUrlKey() {
        return "";
    }

    @Override
    public String getKeyString() {
        // With the fixed overrides, this always yields ";false;false".
        return getImageUrlKey()
                + ";" + isPhoneFindOn()
                + ";" + isOfflineFindOn();
    }

    @Override
    public int getComponentIdInt() {
        return 0;
    }

    @Override
    public FDevice getDevice() {
        return null;
    }

    @Override
    public DeviceWithComponent getDeviceWithComponent() {
        return null;
    }

    @Override
    public boolean isPhoneFindOn() {
        return false;
    }

    @Override
    public boolean isComponentOn() {
        return false;
    }

    @Override
    public boolean isOfflineFindOn() {
        return false;
    }

    public String getUrl() {
        return this.url;
    }
}
