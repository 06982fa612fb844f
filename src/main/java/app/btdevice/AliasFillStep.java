/*
 * Gives a Bluetooth device an alias only when it has none, looking it up in the key store by
 * device id.
 */
package app.btdevice;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

import app.storage.CloudKeyStore;

/**
 * Fills in a missing device alias from the stored value.
 */
public class AliasFillStep implements DeviceStep {

    public static volatile AliasFillStep instance;

    public static AliasFillStep getInstance() {
        if (instance == null) {
            synchronized (AliasFillStep.class) {
                if (instance == null) {
                    instance = new AliasFillStep();
                }
            }
        }
        return instance;
    }

    @Override
    public void apply(BtDevice device) {
        String name = device.getAlias();
        // An existing alias always wins; null and empty both count as missing.
        if (!TextUtils.isEmpty(name)) {
            return;
        }
        String did = device.getDid();
        name = CloudKeyStore.getAlias(did);
        // An empty stored value leaves the alias as it was rather than overwriting it.
        if (!TextUtils.isEmpty(name)) {
            device.setAlias(name);
        }
    }
}
