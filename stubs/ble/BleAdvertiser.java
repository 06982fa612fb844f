// Stand-in for ble.BleAdvertiser of the maker's device-link SDK (outside this tree): the controller
// that (re)starts the keep-alive BLE advertisement. Plain stand-in: start() only records the request.
package ble;

import android.content.Context;

public class BleAdvertiser {
    private final Context context;
    private boolean started;

    public BleAdvertiser(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
