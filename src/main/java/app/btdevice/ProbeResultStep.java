/*
 * Asks the event logger, through the app context, to fill a bundle for the device id, then copies
 * the bundle's result value into the device status.
 */
package app.btdevice;

import android.os.Bundle;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

import app.ble.EventLogger;
import account.service.AppContextHolder;

/**
 * Requests the device status (request code 15) and stores it on the device; a zero status is flagged.
 */
public class ProbeResultStep implements DeviceStep {
    public static volatile ProbeResultStep instance;

    public static ProbeResultStep getInstance() {
        if (instance == null) {
            synchronized (ProbeResultStep.class) {
                if (instance == null) {
                    instance = new ProbeResultStep();
                }
            }
        }
        return instance;
    }

    @Override
    public void apply(BtDevice device) {
        Bundle bundle = new Bundle();
        EventLogger.getInstance(AppContextHolder.getContext()).request(device.getDid(), 15, bundle);
        // A missing result key reads as 0, so an unanswered request is treated the same as a zero
        // status and marks the status cleared.
        device.setStatus(bundle.getInt("extra.result", 0));
        if (device.getStatus() == 0) {
            device.setStatusCleared(true);
        }
    }
}
