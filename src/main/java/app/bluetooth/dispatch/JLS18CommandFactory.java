/*
 * Maps a JLS18 custom op code and an optional param to the matching command object. Ops that can
 * be built without a param are handled first. All other ops need a non-null param, which is cast
 * to the type that op expects, so a param of the wrong class throws ClassCastException.
 */
package app.bluetooth.dispatch;

import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DeviceBluetoothNotifyCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18DataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyDeviceEnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DeviceBluetoothNotifyParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.JLS18DataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * Builds the JLS18 custom commands (carried under RCSP opCode 240) of the JieLi S18 by their
 * custom op code.
 */
public class JLS18CommandFactory {
    public static final String TAG = "JLS18RcspCmds";

    /**
     * The two notify commands without a param are always built; every other op needs its param,
     * and an unknown op or a missing param gives null.
     */
    public static CommandBase createCommand(int opCode, BaseParam param) {
        // The first switch holds the ops that do not need a caller's param; other ops fall through
        // to the null check below.
        switch (opCode) {
            case VendorJLS18Cmd.JLS18_CMD_NOTIFY_DEVICE_UPDATE_MODE:
                return new NotifyDeviceEnterUpdateModeCmd();
            case VendorJLS18Cmd.JLS18_CMD_NOTIFY_CLASSIC_BLUETOOTH_WAKEUP:
                return new NotifyClassicBluetoothWakeUpCmd();
            case VendorJLS18Cmd.JLS18_CMD_DEVICE_PRIVATE_DATA:
                // A missing param becomes a DevicePrivateDataParam built with -1.
                return new DevicePrivateDataCmd(param == null ? new DevicePrivateDataParam(-1) : (DevicePrivateDataParam) param);
            default:
                break;
        }
        // Only ops without a case in the first switch reach here. The error log prints the op in
        // hex, so 240 shows as f0.
        if (param == null) {
            XLog.e(TAG, "Command " + Integer.toHexString(opCode) + " without param.");
            return null;
        }
        switch (opCode) {
            case VendorJLS18Cmd.JLS18_CMD_DATA:
                return new JLS18DataCmd((JLS18DataParam) param);
            case VendorJLS18Cmd.JLS18_CMD_NOTIFY_COMMUNICATION_WAY:
                return new NotifyCommunicationWayCmd((NotifyCommunicationWayParam) param);
            case VendorJLS18Cmd.JLS18_CMD_F2A_BT_NOTIFY:
                // Only the socket state is taken from the param; the command is built from that
                // value alone.
                return new DeviceBluetoothNotifyCmd(((DeviceBluetoothNotifyParam) param).getSocketState());
            case VendorJLS18Cmd.JLS18_CMD_A2F_PHONE_VIRTUAL_ADDR:
                return new NotifyPhoneVirtualAddrCmd((NotifyPhoneVirtualAddrParam) param);
            default:
                // An unknown op with a non-null param also gives null.
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(opCode));
                return null;
        }
    }
}
