package app.bluetooth.dispatch;

import bluetooth.device.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command.OneMoreConfigAutoPlayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command.OneMoreGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Builds the vendor commands of the OneMore earphones (products 0x501A, 0x501C, 0x5020) for the
 * device's vendor and product IDs.
 */
public class OneMoreCommandFactory {
    public static final String TAG = "OneMoreRcspCmds";

    /**
     * Returns null for an unknown id, and for the auto-play setting without its param;
     * get-device-info without a param asks for every field (mask -1).
     */
    public static CommandBase createCommand(BluetoothDeviceInfo device, int cmdId, BaseParam baseParam) {
        switch (cmdId) {
            case VendorOneMoreCmd.ONEMORE_GET_DEVICEINFO:
                return new OneMoreGetDeviceInfoCmd(device.getVendorId(), device.getProductId(),
                        baseParam == null ? new OneMoreGetDeviceInfoParam(-1) : (OneMoreGetDeviceInfoParam) baseParam);
            case VendorOneMoreCmd.ONEMORE_CONFIG_AUTOPLAY:
                if (baseParam != null) {
                    return new OneMoreConfigAutoPlayCmd(device.getVendorId(), device.getProductId(), (OneMoreConfigAutoPlayParam) baseParam);
                }
                XLog.e(TAG, "ConfigAutoPlay without baseParam.");
                break;
            default:
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdId));
                break;
        }
        return null;
    }
}
