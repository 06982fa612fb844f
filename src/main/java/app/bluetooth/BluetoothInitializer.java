package app.bluetooth;

import app.device.LeAudioHelper;
import app.proxy.Logger;

/**
 * Bluetooth set-up at the end of process start: binds the LE Audio profile proxy, through which
 * the earphone commands and the cloud reports tell LE Audio earphones apart.
 */
public class BluetoothInitializer {
    public static final String TAG = "BluetoothInitializer";
    public static final BluetoothInitializer INSTANCE = new BluetoothInitializer();

    public void init() {
        Logger.info(TAG, "init");
        LeAudioHelper.getInstance().init();
    }
}
