package app.btdevice;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

import app.storage.CloudKeyStore;

/**
 * Copies the stored model, mac and status onto the device.
 */
public class InfoFillStep implements DeviceStep {

    public static volatile InfoFillStep instance;

    public static InfoFillStep getInstance() {
        if (instance == null) {
            synchronized (InfoFillStep.class) {
                if (instance == null) {
                    instance = new InfoFillStep();
                }
            }
        }
        return instance;
    }

    @Override
    public void apply(BtDevice device) {
        String did = device.getDid();
        String model = CloudKeyStore.getModel(did);
        // Model and mac are only overwritten by non-empty stored values, so existing values
        // survive when the store has nothing.
        if (!TextUtils.isEmpty(model)) {
            device.setModel(model);
        }
        String mac = CloudKeyStore.getMac(did);
        if (!TextUtils.isEmpty(mac)) {
            device.setMac(mac);
        }
        // The status the probe step set is kept; the stored one only fills a device that has none.
        if (device.getStatus() == 0) {
            device.setStatus(CloudKeyStore.getStatus(did));
        }
    }
}
