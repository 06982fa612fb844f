/*
 * Applies a fixed list of device steps to one device in sequence, so each step sees the fields set
 * by those before it.
 */
package app.btdevice;

import com.xiaomi.smarthome.core.entity.device.BtDevice;

/**
 * Runs all registered device steps on a device, in order.
 */
public class DeviceStepChain implements DeviceStep {

    public static volatile DeviceStepChain instance;
    /**
     * Filled when the class loads; order matters, e.g. the status set by the probe step is later
     * replaced by the info step.
     */
    public static DeviceStep[] steps = new DeviceStep[]{
            AliasFillStep.getInstance(),
            ProbeResultStep.getInstance(),
            NameFillStep.getInstance(),
            InfoFillStep.getInstance()
    };

    public static DeviceStepChain getInstance() {
        if (instance == null) {
            synchronized (DeviceStepChain.class) {
                if (instance == null) {
                    instance = new DeviceStepChain();
                }
            }
        }
        return instance;
    }

    @Override
    public void apply(BtDevice device) {
        for (DeviceStep step : steps) {
            step.apply(device);
        }
    }
}
