/*
 * Map item for one device component. Its image key and change key are derived from the wrapped
 * DeviceWithComponent through DeviceImageCache and DeviceMarkerUtils.
 */
package map;

import com.baidu.mapapi.model.LatLng;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import app.bluetooth.DeviceImageCache;
import app.map.marker2.DeviceMarkerUtils;

public class DeviceItem extends MapItem {
    public final DeviceWithComponent deviceWithComponent;

    public DeviceItem(String id, LatLng latLng, double accuracy, DeviceWithComponent deviceWithComponent) {
        super(id, latLng, accuracy);
        this.deviceWithComponent = deviceWithComponent;
    }

    @Override
    public String getImageUrlKey() {
        return DeviceImageCache.buildImageKey(deviceWithComponent.getDevice(), deviceWithComponent.getComponentId(), isComponentOn());
    }

    @Override
    public String getKeyString() {
        // Joins the image key with the phone-find and offline-find flags, for example
        // "key;true;false", so a change in any of the three gives a different key.
        return getImageUrlKey()
                + ";" + isPhoneFindOn()
                + ";" + isOfflineFindOn();
    }

    public int getComponentIdInt() {
        // The component id is held as a string, and Integer.parseInt throws NumberFormatException
        // if it is not a decimal integer.
        return Integer.parseInt(this.deviceWithComponent.getComponentId());
    }

    public FDevice getDevice() {
        return this.deviceWithComponent.getDevice();
    }

    public DeviceWithComponent getDeviceWithComponent() {
        return this.deviceWithComponent;
    }

    public boolean isPhoneFindOn() {
        return DeviceMarkerUtils.isLost(this.deviceWithComponent.getDevice());
    }

    public boolean isComponentOn() {
        return DeviceMarkerUtils.isComponentOnline(this.deviceWithComponent);
    }

    public boolean isOfflineFindOn() {
        return DeviceMarkerUtils.isWipeEnabled(this.deviceWithComponent.getDevice());
    }
}
