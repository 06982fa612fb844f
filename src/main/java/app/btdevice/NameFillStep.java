package app.btdevice;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

import app.storage.CloudKeyStore;

/**
 * Sets the device name from the stored name; if the name is still empty, the device id is used.
 */
public class NameFillStep implements DeviceStep {

    public static volatile NameFillStep instance;

    public static NameFillStep getInstance() {
        if (instance == null) {
            synchronized (NameFillStep.class) {
                if (instance == null) {
                    instance = new NameFillStep();
                }
            }
        }
        return instance;
    }

    @Override
    public void apply(BtDevice device) {
        String did = device.getDid();
        // A stored name, when present, replaces the existing name.
        String fname = CloudKeyStore.getName(did);
        if (!TextUtils.isEmpty(fname)) {
            device.setName(fname);
        }
        // Run after the stored-name check so the device id is only a last resort. A device whose
        // did is also empty keeps an empty name.
        if (TextUtils.isEmpty(device.getName())) {
            device.setName(device.getDid());
        }
    }
}
