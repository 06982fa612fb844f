package app.bluetooth.dispatch;

import bluetooth.device.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.AI2000GetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.AI2000SetFMCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000SetFMParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Builds the vendor commands of the JieLi AI2000 (product 0x2104) for the device's vendor and
 * product IDs.
 */
public class Ai2000CommandFactory {
    public static final String TAG = "Ai2000RcspCmds";

    /**
     * Returns null for an unknown id, and for set-FM without its param; get-device-info without a
     * param asks for every field (mask -1).
     */
    public static CommandBase createCommand(BluetoothDeviceInfo device, int cmdId, BaseParam baseParam) {
        switch (cmdId) {
            case VendorJieLiCmd.COOWOO_AI200_GET_DEVICE_INFO:
                return new AI2000GetDeviceInfoCmd(device.getVendorId(), device.getProductId(),
                        baseParam == null ? new AI2000GetDeviceInfoParam(-1) : (AI2000GetDeviceInfoParam) baseParam);
            case VendorJieLiCmd.COOWOO_AI200_SET_FM:
                if (baseParam != null) {
                    return new AI2000SetFMCmd(device.getVendorId(), device.getProductId(), (AI2000SetFMParam) baseParam);
                }
                XLog.e(TAG, "SetFM without baseParam.");
                break;
            default:
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdId));
                break;
        }
        return null;
    }
}
