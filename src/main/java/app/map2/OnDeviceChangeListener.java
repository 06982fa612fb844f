/*
 * Callback that receives a list of FDevice entries.
 */
package app.map2;

import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

public interface OnDeviceChangeListener {
    void onDeviceChanged(List<FDevice> deviceList);
}
