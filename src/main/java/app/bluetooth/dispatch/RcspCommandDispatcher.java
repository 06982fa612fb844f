/*
 * Routes command traffic between the Bluetooth engine and connected devices. Outgoing commands are
 * built from an opcode and an optional param, converted to packets by PacketConverter and queued
 * on a per-device handler. Incoming packets are checked, answered when the device asks for a
 * reply, and used to update device state or passed to upper layers. There are two parallel paths:
 * the BluetoothDeviceInfo path, which checks auth and readiness and reports through the connect
 * manager, and the V2 path for OtherDeviceInfo, which sends through a DataSendHandler and reports
 * through otherChannelManager. Update-mode, backup-mode and waiting-for-update flags on the device
 * info are shared by the send path and the response handlers.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.xiaomi.aivsbluetoothsdk.constant.Command;
import com.xiaomi.aivsbluetoothsdk.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJLS18Cmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieLiCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorJieliAnbeiCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorOneMoreCmd;
import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.db.OtherDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.interfaces.OtherChannelCommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AsrResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthCheckCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.AuthSendCalcResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.BlobChunkData;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.BlobMessageCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.CancelSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DeviceNotifyOpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.DisconnectClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.EnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitLogReadingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ExitUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FindDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FirmwareUpdateStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetUpdateFileOffsetCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.InquireUpdateCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LaunchBulkDataTransmissionCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.LogReadingModeToSwitchRoleCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NlpResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyA2fStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyAppInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUbootUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyUnboundCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReadLogUploadBlockCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.RebootDeviceCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportEdrStatusCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.SetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StartSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.StopSpeechCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.TtsResultCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.WakeUpClassicBluetoothCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AsrResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthCheckParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.AuthSendCalcResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobChunkDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.BlobMessageParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.FirmwareUpdateBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.InquireUpdateParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.LaunchBulkDataTransmissionParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NlpResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyA2fStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyAppInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.RebootDeviceParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReportEdrStatusParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetTargetInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.StartSpeechParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.TtsResultParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.DeviceNotifyOpResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.FirmwareUpdateStatusResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.InquireUpdateResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DeviceBluetoothNotifyCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.DevicePrivateDataCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyCommunicationWayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyDeviceEnterUpdateModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyPhoneVirtualAddrCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyCommunicationWayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.NotifyPhoneVirtualAddrParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DeviceBluetoothNotifyResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;
import app.bluetooth.command.BleDataPacket;
import app.bluetooth.command.BleDataParser;
import app.bluetooth.command.DataSendHandler;
import app.bluetooth.command.PacketConverter;
import app.bluetooth.command.VendorCmdFactory;
import bluetooth.device.BluetoothDeviceInfo;

public final class RcspCommandDispatcher {

    public static final boolean DEBUG_ENABLED = true;
    public static final String LOG_TAG = "BluetoothRcspCmds";
    /**
     * Tag used by the V2 (OtherDeviceInfo) paths: XLog.UDSDK_TAG joined with LOG_TAG. Some log
     * calls inside the V2 parsers still use the short LOG_TAG.
     */
    public static final String LOG_TAG_FULL = XLog.UDSDK_TAG + LOG_TAG;

    /**
     * Engine through which every collaborator is reached: auth, connect, update, voice, EDR, SPP
     * and other-channel managers, plus the package name and role type. Nearly every method
     * dereferences it, so it must be non-null before any call.
     */
    public BluetoothEngine2 manager = null;

    public RcspCommandDispatcher(@NonNull BluetoothEngine2 bManager) {
        manager = bManager;
    }

    /**
     * Used for vendor 1494 packets by dispatchVendorCmd. Only product ID 8452 is parsed. Any other
     * product is logged and dropped with no reply to the device, even when the packet asks for a
     * response.
     */
    public final void dispatchAi2000Cmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack, int customOpCode) {
        int pid = deviceInfo.getProductId();

        if (pid == 8452) {
            parseAi2000Cmd(deviceInfo, command, pack, customOpCode);
        } else {
            XLog.w(LOG_TAG, "OneMore invalid product ID ");
        }
    }


    /**
     * Checks the auth state, then dispatches a received packet by its opcode.
     */
    public void processCommandInSdk(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack) {
        // A null packet is logged and ignored. A null deviceInfo is not checked here and is passed
        // straight into the auth check.
        if (null == pack) {
            XLog.e(LOG_TAG, "proccessCommandInSdk Wrong param");
            return;
        }

        // The auth gate runs before any opcode dispatch. A packet whose opcode the auth object
        // does not allow for this device is dropped without a reply.
        if (!manager.getBluetoothAuth().isCommandAllowed(deviceInfo, pack.getOpCode())) {
            XLog.e(LOG_TAG, "device not auth, skip command process.");
            return;
        }

        // 240 goes to the S18 custom-command handler, which reads the custom opcode from the first
        // param byte. 241 goes to vendor dispatch, which takes the custom opcode from the
        // VendorCmdWithResponse param. Every other opcode goes to the generic parser.
        switch (pack.getOpCode()) {
            case 240:
                handleJieliCmd(deviceInfo, command, pack);
                break;
            case 241:
                dispatchVendorCmd(deviceInfo, command, pack);
                break;
            default:
                parseReceiveCmd(deviceInfo, command, pack, pack.getOpCode());
                break;
        }
    }

    /**
     * Entry for other-channel devices. Unlike processCommandInSdk, there is no auth check, and
     * packets with opcode 240 or 241 are ignored without a log line or a reply.
     */
    public void processCommandInSdkV2(OtherDeviceInfo deviceInfo, CommandBase command, BasePacket pack) {
        if (null == pack) {
            XLog.e(LOG_TAG_FULL, "proccessCommandInSdk Wrong param");
            return;
        }

        if (240 != pack.getOpCode()
            && 241 != pack.getOpCode()) {
            parseReceiveCmdV2(deviceInfo, command, pack, pack.getOpCode());
        }

    }

    /**
     * Queues a request packet that may time out and may report back through callback. A null
     * command or deviceInfo, or a device the auth object does not report as ready, ends in an
     * error on callback. Nothing is queued in that case.
     */
    public void sendCmdAsync(BluetoothDeviceInfo deviceInfo, CommandBase command, int timeout, CommandCallback callback) {

        if ((command == null) || (deviceInfo == null) || (!manager.getBluetoothAuth().isDeviceReady(deviceInfo))) {
            XLog.e(LOG_TAG, "-sendCmdAsync- send command failed");
            if (callback != null) {
                BaseError error = new BaseError(3, 12290, "send command failed.");
                if (command != null) {
                    error.setOpCode(command.getOpCode());
                }
                // When deviceInfo is null the callback receives a null device; the error's opcode
                // is set only if a command was given.
                callback.onErrCode(((deviceInfo == null) ? null : deviceInfo.getDeviceExt()), error);
            }
            return;
        }

        // Opcode 227 is the enter-update-mode command that createBaseProtocolCmd builds. The
        // update-mode flag is set before sending. With backup mode 0, the send is handed to the
        // update manager and returns. With any other backup mode, or when the device is already in
        // update mode, the command is sent normally below.
        if (command.getOpCode() == 227) {
            XLog.w(LOG_TAG, "isEnterUpdateMode : " + deviceInfo.isUpdateMode() + ", dualBackupFlag : " + deviceInfo.getBackUpMode());
            if (!deviceInfo.isUpdateMode()) {
                deviceInfo.setUpdateMode(true);
                // Backup mode is written by parseReceiveCmd from the opcode 226 response:
                // can-update flag 0 gives backup mode 0 and flag 3 gives 1. Which branch runs here
                // therefore depends on whether that response arrived first.
                if (deviceInfo.getBackUpMode() == 0) {//single backup
                    deviceInfo.setWaitingForUpdate(true);
                    manager.getUpdateManager().connectAndWaitForUpdate(deviceInfo, command, timeout, callback);
                    return;
                }
            }
        }

        // Requests get a fresh sequence number from the device info. The target app must be set
        // before conversion because it is a field of the command that becomes part of the packet.
        command.setOpCodeSn(deviceInfo.nextSequence());
        setCommandTargetApp(command);
        // The second argument is 1 for requests (sendCmdAsync, sendData) and 0 for responses
        // (sendCmdResponse). A null result means the command could not be converted.
        BasePacket pack = PacketConverter.createPacket(command, 1);
        if (pack != null) {
            BleDataPacket dataPack = new BleDataPacket();
            dataPack.setPacketType(0);
            dataPack.setPacket(pack);
            dataPack.setTimeout(timeout);
            dataPack.setCallback(callback);
            // The per-device BleDataParser is created lazily and stored on deviceInfo, so later
            // sends to the same device reuse the same queue.
            BleDataParser handler = deviceInfo.getCallback();
            if (handler == null) {
                handler = new BleDataParser(manager, deviceInfo);
                deviceInfo.setCallback(handler);
            }
            handler.enqueue(dataPack);
        } else {
            // A conversion failure goes to the connect manager's notifyError, not to callback. A
            // caller that waits only on callback receives nothing for this command.
            XLog.e(LOG_TAG, "-sendCmdAsync- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(command.getOpCode());
            manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * V2 send for other-channel devices. There is no null or readiness check, so a null command or
     * pDeviceInfo throws at the first call. The sequence number comes from getSequenceNo rather
     * than nextSequence.
     */
    public void sendCmdAsyncV2(OtherDeviceInfo pDeviceInfo, CommandBase command, int timeout, OtherChannelCommandCallback callback) {
        command.setOpCodeSn(pDeviceInfo.getSequenceNo());
        setCommandTargetApp(command);

        BasePacket pack = PacketConverter.createPacket(command, 1);
        if (pack != null) {
            BleDataPacket dataPack = new BleDataPacket();
            dataPack.setPacketType(0);
            dataPack.setPacket(pack);
            dataPack.setTimeout(timeout);
            dataPack.setCallbackV2(callback);

            DataSendHandler tHandler = pDeviceInfo.getSendDataHandler();
            if (tHandler == null) {
                XLog.i(LOG_TAG_FULL, "-sendCmdAsync_v2: new DataHandler_v2");
                tHandler = new DataSendHandler(manager, pDeviceInfo);
                pDeviceInfo.setSendDataHandler(tHandler);
            }
            // The packet target is copied from pDeviceInfo on every send, so a target change on
            // the device info takes effect with the next packet, including on an existing handler.
            tHandler.getPacketSender().getPacketTarget().setTarget(pDeviceInfo.getTarget());
            tHandler.sendPacket(dataPack);
        } else {
            XLog.e(LOG_TAG_FULL, "-sendCmdAsync_v2- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 4097, "parameter error..");
            error.setOpCode(command.getOpCode());
            // Conversion errors go to the caller's callback when one is given, otherwise to
            // otherChannelManager. The same error is never reported to both.
            if (callback != null) {
                callback.onErrCode(pDeviceInfo, error);
            } else {
                manager.otherChannelManager().notifyError(pDeviceInfo, error);
            }
        }
    }

    /**
     * Sends a reply to a device request. It keeps the sequence number already on the command,
     * which the parsers copy from the incoming packet, and converts with type 0. All failures are
     * reported to the connect manager, since there is no callback.
     */
    public void sendCmdResponse(BluetoothDeviceInfo deviceInfo, CommandBase command) {

        if ((command == null) || (deviceInfo == null) || (!manager.getBluetoothAuth().isDeviceReady(deviceInfo))) {
            XLog.e(LOG_TAG, "-sendCmdResponse- Current DeviceStatus not support sendData or Invalid Command");
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (command != null) {
                error.setOpCode(command.getOpCode());
            }
            manager.getConnectManager().notifyError(((deviceInfo == null) ? null : deviceInfo.getDeviceExt()), error);
            return;
        }

        setCommandTargetApp(command);

        BasePacket pack = PacketConverter.createPacket(command, 0);
        if (pack != null) {
            XLog.d(LOG_TAG, "-sendCmdResponse- type " + command.getType() + " opCode:"
                    + Integer.toHexString(command.getOpCode()) + " status " + command.getStatus());
            // Before queuing, the reply packet is also handed to the voice manager. Voice-related
            // replies can then update voice state from the outgoing side as well as from received
            // responses.
            manager.getVoiceManager().parseVoiceCmd(deviceInfo, pack);
            BleDataPacket dataPackage = new BleDataPacket();
            dataPackage.setPacket(pack);
            BleDataParser handler = deviceInfo.getCallback();
            if (handler == null) {
                handler = new BleDataParser(manager, deviceInfo);
                deviceInfo.setCallback(handler);
            }
            handler.enqueue(dataPackage);
        } else {
            XLog.e(LOG_TAG, "-sendCmdResponse- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(command.getOpCode());
            manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * V2 reply path. Like sendCmdAsyncV2 it has no readiness check. It sets the handler's target
     * per send and reports conversion errors only to otherChannelManager.
     */
    public void sendCmdResponseV2(OtherDeviceInfo pDeviceInfo, CommandBase command) {
        setCommandTargetApp(command);

        BasePacket pack = PacketConverter.createPacket(command, 0);
        if (pack != null) {
            XLog.i(LOG_TAG_FULL, "-sendCmdResponse_v2- type " + command.getType() + " opCode:"
                    + Integer.toHexString(command.getOpCode()) + " status " + command.getStatus());

            BleDataPacket dataPackage = new BleDataPacket();
            dataPackage.setPacket(pack);

            DataSendHandler tHandler = pDeviceInfo.getSendDataHandler();
            if (tHandler == null) {
                XLog.i(LOG_TAG_FULL, "-sendCommandResponse_v2: new DataHandler_v2");
                tHandler = new DataSendHandler(manager, pDeviceInfo);
                pDeviceInfo.setSendDataHandler(tHandler);
            }
            tHandler.getPacketSender().getPacketTarget().setTarget(pDeviceInfo.getTarget());
            tHandler.sendPacket(dataPackage);
        } else {
            XLog.e(LOG_TAG_FULL, "-sendCommandResponse_v2- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(command.getOpCode());
            manager.otherChannelManager().notifyError(pDeviceInfo, error);
        }
    }

    /**
     * Fire-and-forget request. It follows the same guard, sequence and queue steps as
     * sendCmdAsync, but sets no timeout or callback and skips the update-mode handling for opcode
     * 227. All errors go to the connect manager.
     */
    public void sendData(BluetoothDeviceInfo deviceInfo, CommandBase command) {

        if ((command == null) || (deviceInfo == null) || (!manager.getBluetoothAuth().isDeviceReady(deviceInfo))) {
            BaseError error = new BaseError(3, 12290, "send command failed.");
            if (command != null) {
                error.setOpCode(command.getOpCode());
            }
            manager.getConnectManager().notifyError(((deviceInfo == null) ? null : deviceInfo.getDeviceExt()), error);
            return;
        }

        command.setOpCodeSn(deviceInfo.nextSequence());
        setCommandTargetApp(command);

        BasePacket pack = PacketConverter.createPacket(command, 1);
        if (pack != null) {
            BleDataPacket dataPackage = new BleDataPacket();
            dataPackage.setPacketType(0);
            dataPackage.setPacket(pack);
            BleDataParser handler = deviceInfo.getCallback();
            if (handler == null) {
                handler = new BleDataParser(manager, deviceInfo);
                deviceInfo.setCallback(handler);
            }
            handler.enqueue(dataPackage);
        } else {
            XLog.e(LOG_TAG, "-sendData- ConvertCommand " + command.toString() + "to sendPacket error.Param error...");
            BaseError error = new BaseError(3, 12293, "command format is error..");
            error.setOpCode(command.getOpCode());
            manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(), error);
        }
    }

    /**
     * Stamps the command with the target app that BasePacket derives from the engine's package
     * name. The package name must be non-null because equals is called on it.
     */
    public final void setCommandTargetApp(CommandBase command){
        String packageName = manager.getPackageName();
        int targetApp = BasePacket.findTargetAppByPackageName(packageName);

        // Two combinations replace the derived value with the engine's role type: the first listed
        // package when it maps to 0, and the second when it maps to 4. Any other package keeps the
        // derived value.
        if ((packageName.equals("com.mi.earphone") && targetApp == 0) ||
                (packageName.equals("com.miui.voiceassist") && (targetApp == 4))) {

            XLog.w(LOG_TAG, "setCommandTargetApp pkgName: " + packageName + ", targetApp: " + targetApp + ", mRoleType: " + BluetoothEngine2.getRoleType());
            targetApp = BluetoothEngine2.getRoleType();
        }

        command.setTargetApp(targetApp);
    }

    /**
     * True only when the vendor and product pass the S18 compatibility check and the opcode is one
     * of 9, 10, 11, 12, 13 or 231. For example, opcode 12 on a compatible device returns true,
     * while opcode 12 on any other device, or opcode 2 on a compatible one, returns false.
     */
    public final boolean isS18Command(BluetoothDeviceInfo deviceInfo, int opCode) {
        return ((ThirdPartyVendor.checkS18Compatibility(deviceInfo.getVendorId(), deviceInfo.getProductId()))
                && ((9 == opCode)
                || (10 == opCode)
                || (11 == opCode)
                || (12 == opCode)
                || (13 == opCode)
                || (231 == opCode)));
    }

    /**
     * Create Base Command
     */
    public final CommandBase createBaseProtocolCmd(BluetoothDeviceInfo deviceInfo, int cmdID, BaseParam param) {
        // Maps an opcode to a command object. Some opcodes accept a null param and get a default
        // one, some ignore param, and the rest return null when param is null. A param of the
        // wrong subtype throws ClassCastException at the cast. Unknown opcodes are logged and
        // return null.
        CommandBase command = null;
        switch (cmdID) {
            case 1:
                if (param != null) {
                    command = new DataCmd((DataParam) param);
                }
                break;
            case 2:
                // Null param defaults: GetTargetInfoParam(-1), RebootDeviceParam(0),
                // BlobMessageParam(0xff), BlobChunkDataParam(0), GetDeviceRunInfoParam(-1) and an
                // empty LaunchBulkDataTransmissionParam. Callers can therefore pass null for these
                // opcodes and still get a command.
                command = param == null ? new GetTargetInfoCmd(new GetTargetInfoParam(-1))
                        : new GetTargetInfoCmd((GetTargetInfoParam) param);
                break;
            case 8:
                if (param != null) {
                    command = new SetTargetInfoCmd((SetTargetInfoParam) param);
                }
                break;
            case 3:
                command = param == null ? new RebootDeviceCmd(new RebootDeviceParam(0))
                        : new RebootDeviceCmd((RebootDeviceParam) param);
                break;
            case 6:
                command = new DisconnectClassicBluetoothCmd();
                break;
            case 15:
                command = new NotifyUnboundCmd();
                break;
            case 66:
                if (param != null) {
                    command = new FindDeviceCmd(param);
                }
                break;
            case 16:
                if (param != null) {
                    command = new NotifyA2fStatusCmd((NotifyA2fStatusParam) param);
                }
                break;
            //Auth commands
            case 80:
                if (param != null) {
                    command = new AuthCheckCmd((AuthCheckParam) param);
                }
                break;
            case 81:
                if (param != null) {
                    command = new AuthSendCalcResultCmd((AuthSendCalcResultParam) param);
                }
                break;
            case 250:
                command = param == null ? new BlobMessageCmd(new BlobMessageParam(0xff))
                        : new BlobMessageCmd((BlobMessageParam) param);
                break;
            case 251:
                command = param == null ? new BlobChunkData(new BlobChunkDataParam(0))
                        : new BlobChunkData((BlobChunkDataParam) param);
                break;
            case 4:
                if (param != null) {
                    command = new NotifyAppInfoCmd((NotifyAppInfoParam) param);
                }
                break;
            case 242:
                if (param != null) {
                    command = new SetDeviceConfigCmd((SetDeviceConfigParam) param);
                }
                break;
            case 243:
                if (param != null) {
                    command = new GetDeviceConfigCmd((GetDeviceConfigParam) param);
                }
                break;
            case 244:
                // Opcode 244 is logged as an error, yet a NotifyDeviceConfigCmd is still returned
                // when a param is given.
                XLog.e(LOG_TAG, "createBaseProtocolCmd: app can't send notify command:" + cmdID);
                if (param != null) {
                    command = new NotifyDeviceConfigCmd((NotifyDeviceConfigParam) param);
                }
                break;
            case 10:
                // Opcode 10 ignores param. The value is derived from the device: 1 when the device
                // does not use BLE and 0 when it does.
                SetCommunicationWayParam setParam = new SetCommunicationWayParam(!deviceInfo.isUseBleType() ? 1 : 0);
                command = new SetCommunicationWayCmd(setParam);
                break;
            case 11:
                command = new WakeUpClassicBluetoothCmd();
                break;
            case 12:
                // With a null param, opcode 12 uses the phone virtual address held by the connect
                // manager. If that address is null, the method returns null immediately instead of
                // building a command.
                if (param == null) {
                    byte[] addr = manager.getConnectManager().getPhoneVirtualAddress();
                    if (addr == null) {
                        XLog.e(LOG_TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                        return null;
                    }
                    SetPhoneVirtualAddrParam phoneVirtualAddrParam = new SetPhoneVirtualAddrParam(addr);
                    command = new SetPhoneVirtualAddrCmd(phoneVirtualAddrParam);
                } else {
                    command = new SetPhoneVirtualAddrCmd((SetPhoneVirtualAddrParam) param);
                }
                break;

            /***
             * ASR Command
             */
            case 49:
                if (param != null) {
                    command = new AsrResultCmd((AsrResultParam) param);
                }
                break;
            case 51:
                if (param != null) {
                    command = new TtsResultCmd((TtsResultParam) param);
                }
                break;
            case 53:
                if (param != null) {
                    command = new NlpResultCmd((NlpResultParam) param);
                }
                break;
            case 208:
                // The speech commands ignore param: start always uses a fresh StartSpeechParam,
                // and stop and cancel take no param.
                StartSpeechParam startSpeechParam = new StartSpeechParam();
                command = new StartSpeechCmd(startSpeechParam);
                break;
            case 209:
                command = new StopSpeechCmd();
                break;
            case 210:
                command = new CancelSpeechCmd();
                break;

            case 9:
                command = param == null ? new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(-1))
                        : new GetDeviceRunInfoCmd((GetDeviceRunInfoParam) param);
                break;

            /***
             * update Command
             */
            case 225:
                command = new GetUpdateFileOffsetCmd();
                break;
            case 226:
                if (param != null) {
                    command = new InquireUpdateCmd((InquireUpdateParam) param);
                }
                break;
            case 227:
                command = new EnterUpdateModeCmd();
                break;
            case 228:
                command = new ExitUpdateModeCmd();
                break;
            case 229:
                if (param != null) {
                    command = new FirmwareUpdateBlockCmd((FirmwareUpdateBlockParam) param);
                }
                break;
            case 230:
                command = new FirmwareUpdateStatusCmd();
                break;

            case 231:
                command = new NotifyUbootUpdateModeCmd();
                break;
            case 232:
                command = param == null ? new LaunchBulkDataTransmissionCmd(new LaunchBulkDataTransmissionParam())
                        : new LaunchBulkDataTransmissionCmd((LaunchBulkDataTransmissionParam) param);
                break;

            /***
             * Log Command
             */
            case 193:
                command = new EnterLogReadingModeCmd();
                break;
            case 194:
                if (param != null) {
                    command = new ReadLogUploadBlockCmd((ReadLogUploadBlockParam) param);
                }
                break;
            case 195:
                command = new ExitLogReadingModeCmd();
                break;
            case 196:
                command = new LogReadingModeToSwitchRoleCmd();
                break;
            default:
                // Unknown opcodes fall through to here and the method returns the still-null
                // command.
                XLog.e(LOG_TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdID));
                break;
        }
        return command;
    }

    /**
     * Mirror of createBaseProtocolCmd for other-channel devices, with the same defaults and null
     * rules. There is no case for opcode 10 here, so it reaches the default and returns null.
     * pDeviceInfo is never read.
     */
    public final CommandBase createBaseProtocolCmdV2(OtherDeviceInfo pDeviceInfo, int cmdID, BaseParam param) {
        CommandBase command = null;
        switch (cmdID) {
            case 1:
                if (param != null) {
                    command = new DataCmd((DataParam) param);
                }
                break;
            case 80:
                if (param != null) {
                    command = new AuthCheckCmd((AuthCheckParam) param);
                }
                break;
            case 81:
                if (param != null) {
                    command = new AuthSendCalcResultCmd((AuthSendCalcResultParam) param);
                }
                break;
            case 242:
                if (param != null) {
                    command = new SetDeviceConfigCmd((SetDeviceConfigParam) param);
                }
                break;
            case 243:
                if (param != null) {
                    command = new GetDeviceConfigCmd((GetDeviceConfigParam) param);
                }
                break;
            case 244:
                XLog.e(LOG_TAG_FULL, "createBaseProtocolCmd_v2: app can't send notify command:" + cmdID);
                if (param != null) {
                    command = new NotifyDeviceConfigCmd((NotifyDeviceConfigParam) param);
                }
                break;

            case 250:
                command = param == null ? new BlobMessageCmd(new BlobMessageParam(0xff))
                        : new BlobMessageCmd((BlobMessageParam) param);
                break;
            case 251:
                command = param == null ? new BlobChunkData(new BlobChunkDataParam(0))
                        : new BlobChunkData((BlobChunkDataParam) param);
                break;
            case 11:
                command = new WakeUpClassicBluetoothCmd();
                break;
            case 12:
                if (param == null) {
                    byte[] addr = manager.getConnectManager().getPhoneVirtualAddress();
                    if (addr == null) {
                        XLog.e(LOG_TAG_FULL, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                        return null;
                    }
                    SetPhoneVirtualAddrParam phoneVirtualAddrParam = new SetPhoneVirtualAddrParam(addr);
                    command = new SetPhoneVirtualAddrCmd(phoneVirtualAddrParam);
                } else {
                    command = new SetPhoneVirtualAddrCmd((SetPhoneVirtualAddrParam) param);
                }
                break;
            case 6:
                command = new DisconnectClassicBluetoothCmd();
                break;
            case 15:
                command = new NotifyUnboundCmd();
                break;
            case 2:
                command = param == null ? new GetTargetInfoCmd(new GetTargetInfoParam(-1))
                        : new GetTargetInfoCmd((GetTargetInfoParam) param);
                break;
            case 8:
                if (param != null) {
                    command = new SetTargetInfoCmd((SetTargetInfoParam) param);
                }
                break;
            case 3:
                command = param == null ? new RebootDeviceCmd(new RebootDeviceParam(0))
                        : new RebootDeviceCmd((RebootDeviceParam) param);
                break;
            case 4:
                if (param != null) {
                    command = new NotifyAppInfoCmd((NotifyAppInfoParam) param);
                }
                break;
            case 9:
                command = param == null ? new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(-1))
                        : new GetDeviceRunInfoCmd((GetDeviceRunInfoParam) param);
                break;
            case 16:
                if (param != null) {
                    command = new NotifyA2fStatusCmd((NotifyA2fStatusParam) param);
                }
                break;
            case 66:
                if (param != null) {
                    command = new FindDeviceCmd(param);
                }
                break;
            //ASR相关命令
            case 49:
                if (param != null) {
                    command = new AsrResultCmd((AsrResultParam) param);
                }
                break;
            case 51:
                if (param != null) {
                    command = new TtsResultCmd((TtsResultParam) param);
                }
                break;
            case 53:
                if (param != null) {
                    command = new NlpResultCmd((NlpResultParam) param);
                }
                break;

            case 208:
                StartSpeechParam startSpeechParam = new StartSpeechParam();
                command = new StartSpeechCmd(startSpeechParam);
                break;
            case 209:
                command = new StopSpeechCmd();
                break;
            case 210:
                command = new CancelSpeechCmd();
                break;
            /***
             * update Command
             */
            case 225:
                command = new GetUpdateFileOffsetCmd();
                break;
            case 226:
                if (param != null) {
                    command = new InquireUpdateCmd((InquireUpdateParam) param);
                }
                break;
            case 227:
                command = new EnterUpdateModeCmd();
                break;
            case 228:
                command = new ExitUpdateModeCmd();
                break;
            case 229:
                if (param != null) {
                    command = new FirmwareUpdateBlockCmd((FirmwareUpdateBlockParam) param);
                }
                break;
            case 230:
                command = new FirmwareUpdateStatusCmd();
                break;

            case 231:
                command = new NotifyUbootUpdateModeCmd();
                break;
            case 232:
                command = param == null ? new LaunchBulkDataTransmissionCmd(new LaunchBulkDataTransmissionParam())
                        : new LaunchBulkDataTransmissionCmd((LaunchBulkDataTransmissionParam) param);
                break;
            /***
             * Log Command
             */
            case 193:
                command = new EnterLogReadingModeCmd();
                break;
            case 194:
                if (param != null) {
                    command = new ReadLogUploadBlockCmd((ReadLogUploadBlockParam) param);
                }
                break;
            case 195:
                command = new ExitLogReadingModeCmd();
                break;
            case 196:
                command = new LogReadingModeToSwitchRoleCmd();
                break;
            default:
                XLog.e(LOG_TAG_FULL, "Current not Support create this  Command:" + Integer.toHexString(cmdID));
                break;
        }
        return command;
    }

    /**
     * Compatible S18 devices get S18-specific command classes for opcodes 9, 10, 11, 12, 13 and
     * 231. Every other case falls back to the base protocol builder.
     */
    public CommandBase createCommand(BluetoothDeviceInfo deviceInfo, int opCode,
                              BaseParam param) {
        if (isS18Command(deviceInfo, opCode)) {
            return createJieliCommand(deviceInfo, opCode, param);
        }

        return createBaseProtocolCmd(deviceInfo, opCode, param);
    }

    /**
     * isVendorMode picks the vendor builder, which routes by vendor and product ID. Otherwise
     * createCommand applies the S18 check and then falls back to the base builder.
     */
    public CommandBase createCommandByMode(BluetoothDeviceInfo deviceInfo, int opCode, boolean isVendorMode,
                              BaseParam param) {
        return (isVendorMode) ? createVendorCommand(deviceInfo, opCode, param)
        : createCommand(deviceInfo, opCode, param);
    }

    /**
     * Other-channel devices have no S18 or vendor routing; every opcode goes to the V2 base
     * builder.
     */
    public CommandBase createCommandV2(OtherDeviceInfo pDeviceInfo, int opCode,
        BaseParam param) {
        return createBaseProtocolCmdV2(pDeviceInfo, opCode, param);
    }

    /**
     * 创建jieli的RCSP命令
     */
    public final CommandBase createJieliCommand(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        // Builds S18 command objects for the opcodes routed here by createCommand. Opcode 9
        // defaults to DevicePrivateDataParam(-1). Opcode 10 derives its value from isUseBleType as
        // in the base builder. Opcode 12 falls back to the phone virtual address and returns null
        // if it is absent. Any other opcode is logged and yields null.
        JLS18CmdWithResponse cmd = null;
        switch (opCode) {
            case 9:
                cmd = param == null ? new DevicePrivateDataCmd(new DevicePrivateDataParam(-1))
                        : new DevicePrivateDataCmd((DevicePrivateDataParam) param);
                break;
            case 10:
                NotifyCommunicationWayParam setParam = new NotifyCommunicationWayParam(!deviceInfo.isUseBleType() ? 1 : 0);
                cmd = new NotifyCommunicationWayCmd(setParam);
                break;
            case 231:
                cmd = new NotifyDeviceEnterUpdateModeCmd();
                break;
            case 11:
                cmd = new NotifyClassicBluetoothWakeUpCmd();
                break;
            case 12:
                if (param == null) {
                    byte[] addr = manager.getConnectManager().getPhoneVirtualAddress();
                    if (addr == null) {
                        XLog.e(LOG_TAG, "-notifyPhoneVirtualAddr- error: invalid mPhoneVirtualAddr");
                        return null;
                    }
                    NotifyPhoneVirtualAddrParam phoneVirtualAddrParam = new NotifyPhoneVirtualAddrParam(addr);
                    cmd = new NotifyPhoneVirtualAddrCmd(phoneVirtualAddrParam);
                } else {
                    cmd = new NotifyPhoneVirtualAddrCmd((NotifyPhoneVirtualAddrParam) param);
                }
                break;

            default:
                XLog.e(LOG_TAG, "Current not Support create this Jieli Command:" + Integer.toHexString(opCode));
                break;
        }

        return cmd;
    }

    /**
     * create ai2000 command
     */
    public final CommandBase createAi2000Command(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {

        // Only product ID 8452 is passed to Ai2000CommandFactory. Any other product logs a warning
        // and returns null, which makes createVendorCommand try VendorCmdFactory.
        int pid = deviceInfo.getProductId();
        CommandBase cmd = null;
        if (pid == 8452) {
            cmd = Ai2000CommandFactory.createCommand(deviceInfo, opCode, param);
        } else {
            XLog.w(LOG_TAG, "AI2000 invalid productID:" + Integer.toHexString(deviceInfo.getProductId()) + ".create command failed");
        }

        return cmd;
    }

    /**
     * Only products 20506, 20508 and 20512 reach OneMoreCommandFactory; all others return null.
     */
    public final CommandBase createOneMoreCommand(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase cmd = null;
        int pid = deviceInfo.getProductId();

        if (pid == 20506 || pid == 20508
                || pid == 20512) {
            cmd = OneMoreCommandFactory.createCommand(deviceInfo, opCode, param);
        } else {
            XLog.w(LOG_TAG, "OneMore invalid productID:" + Integer.toHexString(deviceInfo.getProductId()) + ".create command failed");
        }

        return cmd;
    }

    /**
     * Only product 13500 is built by JLS18CommandFactory, which takes just the opcode and param,
     * not the device info.
     */
    public final CommandBase createJlCommand(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase cmd = null;
        int pid = deviceInfo.getProductId();
        if (pid == 13500) {
            cmd = JLS18CommandFactory.createCommand(opCode, param);
        } else {
            XLog.w(LOG_TAG, "JL invalid productID" + Integer.toHexString(deviceInfo.getProductId()) + ".create command failed");
        }

        return cmd;
    }

    /**
     * Six product IDs are accepted for the ZiMi factory. The receive side in dispatchZiMiVendorCmd
     * accepts only four of them.
     */
    public final CommandBase createZiMiCommand(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase cmd = null;
        switch (deviceInfo.getProductId()) {
            case 44033:
            case 47618:
            case 47619:
            case 47620:
            case 59905:
            case 59906:
                cmd = ZiMiRcspCommandFactory.createCommand(deviceInfo, opCode, param);
                break;

            default:
                XLog.w(LOG_TAG, "ZiMi invalid productID" + Integer.toHexString(deviceInfo.getProductId()) + ".create command failed");
                break;
        }

        return cmd;
    }

    /**
     * The first pass routes by vendor and product to a product-specific builder. The second pass,
     * which runs whenever the first leaves cmd null, asks VendorCmdFactory with a vendor index: 0
     * when unmatched, 1 for vendor 23117, 2 for vendor 1494 and 3 for vendor 10007 with product
     * 13503.
     */
    public final CommandBase createVendorCommand(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam param) {
        CommandBase cmd = null;
        int vendor = 0;
        switch (deviceInfo.getVendorId()) {
            case 10007:
                switch (deviceInfo.getProductId()) {
                    case 13500:
                        cmd = createJlCommand(deviceInfo, opCode, param);
                        break;
                    case 13503:
                        // Product 13503 builds nothing in the first pass. For example, vendor
                        // 10007 with product 13503 and any opcode goes straight to
                        // VendorCmdFactory with vendor index 3.
                        vendor = 3;
                        break;
                    case 20506:
                    case 20508:
                    case 20512:
                        cmd = createOneMoreCommand(deviceInfo, opCode, param);
                        break;
                    default:
                        XLog.w(LOG_TAG, "invalid productID:" + Integer.toHexString(deviceInfo.getProductId()) + ".create command failed");
                        break;
                }
                break;
            case 1494:
                cmd = createAi2000Command(deviceInfo, opCode, param);
                vendor = 2;
                break;
            case 23117:
                cmd = createZiMiCommand(deviceInfo, opCode, param);
                vendor = 1;
                break;
            default:
                break;
        }

        // A product builder that returns null, such as createAi2000Command with a wrong product,
        // also lands here. The device then gets a second chance through the generic vendor
        // factory.
        if (cmd == null) {
            XLog.d(LOG_TAG, "not find command, try to create by vendor.");
            cmd = VendorCmdFactory.createVendorCommand(vendor, deviceInfo.getVendorId(),
                    deviceInfo.getProductId(), opCode, param);
            if (cmd == null) {
                XLog.w(LOG_TAG, "invalid vendorID:" + Integer.toHexString(deviceInfo.getVendorId()) + ".create command failed");
            }
        }

        return cmd;
    }

    /**
     * 解析接收到的RCSP命令
     */
    public final void parseReceiveCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack, int opCode) {
        // Generic receive path, in three steps. An opcode missing from Command's valid list is
        // rejected. Opcode 1 is pass-through data and is routed to handleRawDataPacket. Everything
        // else is split by packet type: 0 marks responses to our requests, 1 marks device
        // requests, and other types are ignored.
        if (Command.getValidCommandList().contains(opCode) == false) {
            XLog.w(LOG_TAG, "=====parseReceiveUnSupportCmd======::opCode:" + Integer.toHexString(opCode));

            // When the device expects a reply, the rejection carries the packet's opcode and
            // sequence number with status 2. It is sent through sendCmdResponse like any other
            // reply.
            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(opCode, "unknownCommand " + Integer.toHexString(opCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponse(deviceInfo, unknownCmd);
            }

            return;
        }
        //Process pass-through data
        if (opCode == 1) {
            handleRawDataPacket(deviceInfo, pack);
            return;
        }
        switch (pack.getType()) {
            case 0:
                XLog.d(LOG_TAG, "=====parseReceiveCmdResponse======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    case 5: //enableMtu req
                        XLog.d(LOG_TAG, "setMaxCommunicationMtu is Deprecated. ");
                        break;
                    case 3:
                        // A successful reboot response disconnects the device and clears update
                        // mode. A non-zero status changes nothing.
                        if (pack.getStatus() == 0) {
                            manager.disconnectDevice(deviceInfo.getDeviceExt());
                            if (deviceInfo.isUpdateMode()) {
                                deviceInfo.setUpdateMode(false);
                            }
                        }
                        break;
                    case 15:
                        manager.getConnectManager().notifyBondStatus(deviceInfo.getDeviceExt(), BluetoothDevice.BOND_NONE);
                        break;
                    case 208:
                    case 209:
                    case 210:
                        manager.getVoiceManager().parseVoiceCmd(deviceInfo, pack);
                        break;

                    case 226:
                        // The response handlers cast command to the class matching the opcode. The
                        // caller must therefore pass the command object that was decoded for this
                        // packet, or a ClassCastException is thrown.
                        InquireUpdateCmd inquireUpdateCmd = (InquireUpdateCmd) command;
                        if (inquireUpdateCmd.getStatus() == 0) {
                            InquireUpdateResponse inquireUpdateResp = inquireUpdateCmd.getResponse();
                            if (inquireUpdateResp != null) {
                                // Can-update flag 0 sets backup mode 0 and releases the update
                                // manager's waiting lock. Flag 3 sets backup mode 1. Other flags
                                // leave the backup mode unchanged.
                                if (inquireUpdateResp.getCanUpdateFlag() == 0) {
                                    deviceInfo.setBackUpMode(0);
                                    XLog.d(LOG_TAG, "-releaseWaitingForUpdateLock- >>>> ");
                                    manager.getUpdateManager().releaseWaitingForUpdateLock();
                                }
                                if (inquireUpdateResp.getCanUpdateFlag() == 3) {
                                    deviceInfo.setBackUpMode(1);
                                }
                            }
                        }
                        break;
                    case 227:
                        EnterUpdateModeCmd enterUpdateModeCmd = (EnterUpdateModeCmd) command;
                        if ((enterUpdateModeCmd.getStatus() != 0)
                                && (deviceInfo.isUpdateMode())) {
                            deviceInfo.setUpdateMode(false);
                        }
                        XLog.d(LOG_TAG, "Enter Update Mode Response.");
                        break;
                    case 228:
                        if (deviceInfo.isUpdateMode()) {
                            deviceInfo.setUpdateMode(false);
                        }
                        break;
                    case 229:
                        break;
                    case 230:
                        FirmwareUpdateStatusCmd updateDataStatusCmd = (FirmwareUpdateStatusCmd) command;
                        if (updateDataStatusCmd.getStatus() == 0) {
                            FirmwareUpdateStatusResponse dataStatusResponse = updateDataStatusCmd.getResponse();
                            if (dataStatusResponse != null) {
                                // Only a successful status with a result of 0 records failed
                                // reason 1031. In every case, update mode is cleared after this
                                // response.
                                if (dataStatusResponse.getResult() == 0) {
                                    deviceInfo.setFailedReason(1031);
                                }
                            }
                        }
                        if (deviceInfo.isUpdateMode()) {
                            deviceInfo.setUpdateMode(false);
                        }
                        break;
                    // Both this response and the S18 custom response 6 go to
                    // handleUbootUpdateModeNotify, which reads only the packet status.
                    case 231:
                        handleUbootUpdateModeNotify(deviceInfo, pack);
                        break;
                    default:
                        XLog.w(LOG_TAG, "Receive Command "
                                + Integer.toHexString(opCode) + " response with no process");
                        break;
                }
                break;
            case 1:
                XLog.d(LOG_TAG, "=====parseReceiveCmd======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    case 80:
                        manager.getBluetoothAuth().processAuthCheckCmd(deviceInfo, command);
                        break;
                    case 81:
                        manager.getBluetoothAuth().processAuthResultCmd(deviceInfo, command);
                        break;
                    case 7:
                        // The EDR status request is answered with status 0 before any state
                        // change, so the reply is sent even when the upgrade handling below does
                        // nothing.
                        ReportEdrStatusCmd edrStatusCmd = (ReportEdrStatusCmd) command;
                        edrStatusCmd.setOpCodeSn(pack.getOpCodeSn());
                        if (pack.getHasResponse() == 1) {
                            edrStatusCmd.setStatus(0);
                            sendCmdResponse(deviceInfo, edrStatusCmd);
                        }
                        // The EDR report is acted on only while the device is flagged as
                        // upgrading. The flag is cleared first, so a second report is ignored
                        // until something sets it again.
                        boolean isUpgrading = deviceInfo.isUpgrading();
                        if (isUpgrading) {
                            deviceInfo.setUpgrading(!isUpgrading);
                            BluetoothDevice edrDevice = deviceInfo.getEdrDevice();
                            ReportEdrStatusParam param = edrStatusCmd.getParam();
                            if (param.getEdrStatus() == 0) {
                                XLog.w(LOG_TAG, "CMD_F2A_EDR_STATUS --> DISCONNECTED.");
                                manager.getEdrManager().handleClassicStatus(deviceInfo, BluetoothProfile.STATE_DISCONNECTED);
                            } else if (param.getEdrStatus() == 1) {
                                XLog.w(LOG_TAG, "CMD_F2A_EDR_STATUS --> CONNECTED.");
                                // EDR status 1 is checked against the profile state. If the
                                // profile is not actually connected, the device is disconnected
                                // and error 8200 is raised. If it is connected, SPP is connected,
                                // but only when the device does not use BLE.
                                if ((BluetoothProfile.STATE_CONNECTED != manager.getEdrManager().getProfileConnectionState(edrDevice))) {
                                    manager.disconnectDevice(deviceInfo.getDeviceExt());
                                    manager.getConnectManager().notifyError(deviceInfo.getDeviceExt(),
                                            new BaseError(2,
                                                    8200,
                                                    "Cannot connect Edr, need to reset device"));
                                } else {
                                    if (!deviceInfo.isUseBleType()) {
                                        manager.getSppManager().connectSppDevice(deviceInfo);
                                    }
                                }
                            }
                        }
                        break;
                    case 13:
                        // The reply echoes the request's btOp in a DeviceNotifyOpResponse. The
                        // power-mode handling then runs whether or not a reply was requested.
                        DeviceNotifyOpCmd devNotifyOpCmd = (DeviceNotifyOpCmd) command;
                        devNotifyOpCmd.setOpCodeSn(pack.getOpCodeSn());
                        if (pack.getHasResponse() == 1) {
                            devNotifyOpCmd.setStatus(0);
                            int btOp = devNotifyOpCmd.getParam().getBtOp();
                            DeviceNotifyOpResponse opResponse = new DeviceNotifyOpResponse(btOp);
                            devNotifyOpCmd.setResponse(opResponse);
                            sendCmdResponse(deviceInfo, devNotifyOpCmd);
                        }

                        handleLowPowerMode(deviceInfo, devNotifyOpCmd.getParam().getBtOp());
                        break;
                    default:
                        XLog.w(LOG_TAG, "Handler::opCode:" + Integer.toHexString(opCode) + " to Upper App Process");
                        // The logging below prints at most 50 param bytes. An NPE from a missing
                        // param is caught so that the command is still forwarded to the upper app.
                        try {
                            if (opCode == 244) {
                                NotifyDeviceConfigCmd notifyCmd = (NotifyDeviceConfigCmd) command;
                                NotifyDeviceConfigParam notifyParam = notifyCmd.getParam();
                                String cmdInfo = "{opCode=" + notifyCmd.getOpCode() + ", opCodeSn=" + notifyCmd.getOpCodeSn()
                                        + ", name='" + notifyCmd.getName() + ", targetAPP ='" + notifyCmd.getTargetApp()
                                        + ", type=" + notifyCmd.getType() + ", status=" + notifyCmd.getStatus() + "}";
                                if (notifyParam.getParamData() != null) {
                                    int length = notifyParam.getParamData().length;
                                    // Example: a 120-byte param prints its first 50 bytes with
                                    // "(partial)" appended; a 30-byte param prints all 30 bytes
                                    // with no suffix.
                                    int printLength = length > 50 ? 50 : length;
                                    XLog.i(LOG_TAG, "NfyDevCfgCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(notifyParam.getParamData(), printLength)
                                            + "]" + (printLength < length ? "(partial)" : ""));
                                } else {
                                    XLog.w(LOG_TAG, "NfyDevCfgParam param len is NULL!");
                                }
                            } else if (opCode == 250) {
                                BlobMessageCmd blobCmd = (BlobMessageCmd) command;
                                BlobMessageParam blobParam = blobCmd.getParam();
                                String cmdInfo = "{opCode=" + blobCmd.getOpCode() + ", opCodeSn=" + blobCmd.getOpCodeSn()
                                        + ", name='" + blobCmd.getName() + ", targetAPP ='" + blobCmd.getTargetApp()
                                        + ", type=" + blobCmd.getType() + ", status=" + blobCmd.getStatus() + "}";
                                if (blobParam.getParamData() != null) {
                                    int length = blobParam.getParamData().length;
                                    int printLength = length > 50 ? 50 : length;
                                    XLog.i(LOG_TAG, "blobMessageCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(blobParam.getParamData(), printLength)
                                            + "]" + (printLength < length ? "(partial)" : ""));
                                } else {
                                    XLog.w(LOG_TAG, "blobMessageParam param len is NULL!");
                                }
                            } else if (opCode == 251) {
                                BlobChunkData chunkCmd = (BlobChunkData) command;
                                BlobChunkDataParam chunkParam = chunkCmd.getParam();
                                String cmdInfo = "{opCode=" + chunkCmd.getOpCode() + ", opCodeSn=" + chunkCmd.getOpCodeSn()
                                        + ", name='" + chunkCmd.getName() + ", targetAPP ='" + chunkCmd.getTargetApp()
                                        + ", type=" + chunkCmd.getType() + ", status=" + chunkCmd.getStatus() + "}";
                                if (chunkParam.getParamData() != null) {
                                    int length = chunkParam.getParamData().length;
                                    int printLength = length > 50 ? 50 : length;
                                    XLog.i(LOG_TAG, "blobChunkDataCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(chunkParam.getParamData(), printLength)
                                            + "]" + (printLength < length ? "(partial)" : ""));
                                } else {
                                    XLog.w(LOG_TAG, "blobChunkDataParam param len is NULL!");
                                }
                            }
                        } catch (NullPointerException e) {
                            XLog.e(LOG_TAG, "handleBaseCmdReqOrResponse: NullPointerException");
                            e.printStackTrace();
                        }
                        // Every device request not handled above reaches the upper app through the
                        // connect manager, including 244, 250 and 251 after their logging.
                        manager.getConnectManager().notifyDeviceCommand(deviceInfo.getDeviceExt(), command);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * parse received command for other channel devices
     */
    public final void parseReceiveCmdV2(OtherDeviceInfo pDeviceInfo, CommandBase command, BasePacket pack, int opCode) {
        // V2 version of the receive path. Unknown opcodes are rejected the same way, but most
        // known responses and requests are only logged here. Only unmatched requests go to
        // otherChannelManager.
        if (Command.getValidCommandList().contains(opCode) == false) {
            XLog.w(LOG_TAG_FULL, "handleBaseCmdReqOrResponse_v2 =====parseReceiveUnSupportCmd======::opCode:"
                    + Integer.toHexString(opCode));

            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(opCode, "unknownCommand " + Integer.toHexString(opCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponseV2(pDeviceInfo, unknownCmd);
            }

            return;
        }

        if (opCode == 1) {
            handleRawDataPacketV2(pDeviceInfo, pack);
            return;
        }

        switch (pack.getType()) {
            case 0:
                XLog.i(LOG_TAG_FULL, "=====parseReceiveCmdResponse_v2 ======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    case 5: //enableMtu req
                        XLog.d(LOG_TAG_FULL, "setMaxCommunicationMtu is Deprecated. ");
                        break;
                    case 3:
                        // The reboot response status is read, but no state is changed for
                        // other-channel devices.
                        pack.getStatus();
                        break;
                    case 15:
                    case 208:
                    case 209:
                    case 210:
                    case 226:
                    case 227:
                    case 228:
                    case 229:
                    case 230:
                    case 231:
                        break;
                    default:
                        XLog.w(LOG_TAG_FULL, "Receive Command "
                                + Integer.toHexString(opCode) + " response with no process");
                        break;

                }
                break;

            case 1:
                XLog.i(LOG_TAG_FULL, "handleBaseCmdReqOrResponse_v2 =====parseReceiveCmd======::opCode:" + Integer.toHexString(opCode));
                switch (opCode) {
                    // EDR status, device notify and auth requests are consumed here without a
                    // reply and are not forwarded.
                    case 7:
                    case 13:
                    case 80:
                    case 81:
                        break;
                    default:
                        XLog.w(LOG_TAG_FULL, "handleBaseCmdReqOrResponse_v2::opCode:" + Integer.toHexString(opCode) + " to Upper App Process");
                        try {
                            if (opCode == 244) {
                                NotifyDeviceConfigCmd notifyCmd = (NotifyDeviceConfigCmd) command;
                                NotifyDeviceConfigParam notifyParam = notifyCmd.getParam();
                                String cmdInfo = "{opCode=" + notifyCmd.getOpCode() + ", opCodeSn=" + notifyCmd.getOpCodeSn()
                                        + ", name='" + notifyCmd.getName() + ", targetAPP ='" + notifyCmd.getTargetApp()
                                        + ", type=" + notifyCmd.getType() + ", status=" + notifyCmd.getStatus() + "}";
                                if (notifyParam.getParamData() != null) {
                                    int length = notifyParam.getParamData().length;
                                    // Unlike the V1 logging, the length is clamped in place, so
                                    // the check below works on the clamped value. A 100-byte param
                                    // is treated as 50, which is still at least 8, so the config
                                    // type and sub command are read.
                                    if (length > 50) {
                                        length = 50;
                                    }
                                    XLog.i(LOG_TAG_FULL, "NfyDevCfgCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(notifyParam.getParamData(), length) + "]");
                                    // At least 8 bytes are needed because byte index 7 is read. A
                                    // 7-byte param skips the check and the command is forwarded.
                                    if (length >= 8) {
                                        // config type is read from bytes 1-2, the sub command from byte 7
                                        byte[] configType = new byte[2];
                                        System.arraycopy(notifyParam.getParamData(), 1, configType, 0, 2);
                                        int configTypeInt = CHexConver.bytesToInt(configType[0], configType[1]);
                                        byte[] subCmd = new byte[1];
                                        System.arraycopy(notifyParam.getParamData(), 7, subCmd, 0, 1);
                                        int subCmdInt = CHexConver.byteToInt(subCmd[0]);
                                        XLog.w(LOG_TAG, "//ConfigTypeInt:" + configTypeInt + ", subCmdInt:" + subCmdInt);
                                        // A command of type 2 with config type 52 and sub command
                                        // 2 returns before notifyDeviceCommand, so the upper app
                                        // never receives it.
                                        if (notifyCmd.getType() == 2 && configTypeInt == 52 && subCmdInt == 2) {
                                            XLog.w(LOG_TAG, "//swl invalid data");
                                            return;
                                        }
                                    }
                                } else {
                                    XLog.w(LOG_TAG_FULL, "NfyDevCfgParam param len is NULL!");
                                }
                            } else if (opCode == 250) {
                                BlobMessageCmd blobCmd = (BlobMessageCmd) command;
                                BlobMessageParam blobParam = blobCmd.getParam();
                                String cmdInfo = "{opCode=" + blobCmd.getOpCode() + ", opCodeSn=" + blobCmd.getOpCodeSn()
                                        + ", name='" + blobCmd.getName() + ", targetAPP ='" + blobCmd.getTargetApp()
                                        + ", type=" + blobCmd.getType() + ", status=" + blobCmd.getStatus() + "}";
                                if (blobParam.getParamData() != null) {
                                    int length = blobParam.getParamData().length;
                                    int printLength = length > 50 ? 50 : length;
                                    XLog.i(LOG_TAG, "blobMessageCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(blobParam.getParamData(), printLength)
                                            + "]" + (printLength < length ? "(partial)" : ""));
                                } else {
                                    XLog.w(LOG_TAG, "blobMessageParam param len is NULL!");
                                }
                            } else if (opCode == 251) {
                                BlobChunkData chunkCmd = (BlobChunkData) command;
                                BlobChunkDataParam chunkParam = chunkCmd.getParam();
                                String cmdInfo = "{opCode=" + chunkCmd.getOpCode() + ", opCodeSn=" + chunkCmd.getOpCodeSn()
                                        + ", name='" + chunkCmd.getName() + ", targetAPP ='" + chunkCmd.getTargetApp()
                                        + ", type=" + chunkCmd.getType() + ", status=" + chunkCmd.getStatus() + "}";
                                if (chunkParam.getParamData() != null) {
                                    int length = chunkParam.getParamData().length;
                                    int printLength = length > 50 ? 50 : length;
                                    XLog.i(LOG_TAG, "blobChunkDataCmd Info:" + cmdInfo + ", param:["
                                            + CHexConver.byte2HexStr(chunkParam.getParamData(), printLength)
                                            + "]" + (printLength < length ? "(partial)" : ""));
                                } else {
                                    XLog.w(LOG_TAG, "blobChunkDataParam param len is NULL!");
                                }
                            }
                        } catch (NullPointerException e) {
                            XLog.e(LOG_TAG_FULL, "handleBaseCmdReqOrResponse: NullPointerException");
                            e.printStackTrace();
                        }
                        // Requests that pass the checks above, including 244, 250 and 251, go to
                        // the other-channel manager.
                        manager.otherChannelManager().notifyDeviceCommand(pDeviceInfo, command);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理透传数据,send data
     */
    public final void handleRawDataPacket(BluetoothDeviceInfo deviceInfo, BasePacket pack) {
        // Pass-through data is split by the packet's secondary opcode. 208 goes to the voice
        // manager as voice data; any other value goes to the upper app as device data.
        XLog.d(LOG_TAG, "packet.getXmOpCode() : " + Integer.toHexString(pack.getXmOpCode()));
        if (pack.getXmOpCode() == 208) {
            manager.getVoiceManager().onVoiceDataReceive(pack.getParamData());
        } else {
            manager.getConnectManager().notifyDeviceData(deviceInfo.getDeviceExt(), pack.getParamData());
        }
    }

    /**
     * 处理透传数据,send data
     */
    public final void handleRawDataPacketV2(OtherDeviceInfo pDeviceInfo, BasePacket pack) {
        // For other-channel devices, pass-through data is only logged; its payload is not
        // delivered anywhere.
        XLog.i(LOG_TAG_FULL, "packet.getXmOpCode() : " + Integer.toHexString(pack.getXmOpCode()));
    }

    /**
     * Shared tail of the vendor parsers. Responses of type 0 are only logged, and device requests
     * of type 1 go unchanged to the upper app. No reply is sent here, even when the packet asks
     * for one.
     */
    public final void handleCustomCmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                                 BasePacket pack, int customOpCode) {
        switch (pack.getType()) {
            case 0:
                XLog.d(LOG_TAG, "=====parseReceiveCmdResponse======::customOpCode:" + Integer.toHexString(customOpCode));
                break;
            case 1:
                XLog.d(LOG_TAG, "=====parseReceiveCmd======::customOpCode:" + Integer.toHexString(customOpCode));
                XLog.d(LOG_TAG, "Handler::customOpCode:" + Integer.toHexString(customOpCode) + " to Upper App Process");
                manager.getConnectManager().notifyDeviceCommand(deviceInfo.getDeviceExt(), command);
                break;

            default:
                break;
        }
    }

    /**
     * Handles JL S18 custom commands, the custom opcode is the first parameter byte.
     */
    public final void handleJieliCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack) {
        // Runs for incoming opcode 240. A packet with null or empty param data is logged and
        // dropped without a reply.
        int type = pack.getType();
        int hasResp = pack.getHasResponse();
        byte[] bytes = pack.getParamData();
        if ((bytes != null) && (bytes.length > 0)) {
            XLog.d(LOG_TAG, "-handleJLS18Cmd- pack : " + pack.toString());
            int justIndex = 0;
            int length = bytes.length;
            // justIndex advances past each byte that is consumed, so the next read takes the byte
            // after the custom opcode.
            final int customOpCode = CHexConver.byteToInt(bytes[justIndex++]);
            // A custom opcode missing from the S18 list is answered, when a reply is requested,
            // with status 2 and the packet's sequence number, wrapped in a JLS18CmdBase. No
            // further handling follows.
            if (VendorJLS18Cmd.getJLS18CmdList().contains(customOpCode) == false) {
                XLog.e(LOG_TAG, "-handleJLS18Cmd- receive invalid customOpCode : " + Integer.toHexString(customOpCode));
                if (hasResp == 1) {
                    CommandBase unknownCmd = new JLS18CmdBase<>("unknownCommand",
                            new CustomCommonParam(customOpCode));
                    unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                    unknownCmd.setStatus(2);
                    sendCmdResponse(deviceInfo, unknownCmd);
                }
                return;
            }

            switch (type) {
                case 0:
                    XLog.d(LOG_TAG, "=====parseJieliReceiveCmdResponse======::opCode:" + Integer.toHexString(customOpCode));
                    switch (customOpCode) {
                        case 6:
                            handleUbootUpdateModeNotify(deviceInfo, pack);
                            break;
                        default:
                            XLog.w(LOG_TAG, "Receive jieli Command response With No process");
                            break;
                    }
                    break;
                case 1:
                    XLog.d(LOG_TAG, "=====parseJieliReceiveCmd======::opCode:" + Integer.toHexString(customOpCode));
                    switch (customOpCode) {
                        case 5:
                            // Custom request 5 needs a second byte holding btOp. Example: param
                            // bytes 05 01 give custom opcode 5 and btOp 1, which is the
                            // exit-low-power branch of handleLowPowerMode. A one-byte packet 05 is
                            // ignored without a reply.
                            if (length > 1) {
                                final int btOp = CHexConver.byteToInt(bytes[justIndex++]);
                                DeviceBluetoothNotifyCmd devNotifyOpCmd = new DeviceBluetoothNotifyCmd(btOp);
                                devNotifyOpCmd.setOpCodeSn(pack.getOpCodeSn());
                                if (hasResp == 1) {
                                    devNotifyOpCmd.setStatus(0);
                                    CustomCommonResponse opResponse = new DeviceBluetoothNotifyResponse(btOp);
                                    opResponse.setCustomOpCode(customOpCode);
                                    devNotifyOpCmd.setCustomResponse(opResponse);
                                    sendCmdResponse(deviceInfo, devNotifyOpCmd);
                                }

                                handleLowPowerMode(deviceInfo, btOp);
                            }
                            break;
                        default:
                            XLog.w(LOG_TAG, "Receive jieli Command With No process");
                            break;
                    }
                    break;
                default:
                    break;

            }
        } else {
            XLog.e(LOG_TAG, "Invalid paramData:" + pack.toString());
        }
    }

    /**
     * AI2000 custom opcodes are checked against their own list. Unknown ones get a status 2 reply
     * built from the packet's own opcode, so the reply carries 241 rather than the custom opcode.
     * Known ones go to handleCustomCmd.
     */
    public final void parseAi2000Cmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                               BasePacket pack, int customOpCode) {

        if (VendorJieLiCmd.getAI2000CmdList().contains(customOpCode) == false) {
            XLog.w(LOG_TAG, "=====JieLi AI2000 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));

            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(pack.getOpCode(),
                        "unknownCommand " + Integer.toHexString(customOpCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponse(deviceInfo, unknownCmd);
            }

            return;
        }

        handleCustomCmd(deviceInfo, command, pack, customOpCode);
    }

    /**
     * Same pattern as parseAi2000Cmd, but checked against the Anbei list. It is reached from
     * dispatchOneMoreCmd for product 13503.
     */
    public final void parseJieliAnbeiCmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                                BasePacket pack, int customOpCode) {

        if (VendorJieliAnbeiCmd.getCmdList().contains(customOpCode) == false) {
            XLog.w(LOG_TAG, "=====JieLi Anbei parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));

            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(pack.getOpCode(),
                        "unknownCommand " + Integer.toHexString(customOpCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponse(deviceInfo, unknownCmd);
            }

            return;
        }

        handleCustomCmd(deviceInfo, command, pack, customOpCode);
    }



    /**
     * btOp 0 reports power mode 1 to the connect manager; btOp 1 reports power mode 0 and
     * refreshes the EDR state. Any other btOp does nothing. The return value is always 0.
     */
    public final int handleLowPowerMode(BluetoothDeviceInfo deviceInfo, int btOp) {
        int ret = 0;
        switch (btOp) {
            case 0:
                XLog.i(LOG_TAG, "Device enter Low Power Mode.disconnect edr:" + deviceInfo.getAddress2());
                manager.getConnectManager().notifyPowerMode(deviceInfo.getDeviceExt(), 1);
                break;
            case 1:
                XLog.i(LOG_TAG, "Device exit Low Power Mode:" + deviceInfo.getAddress2());
                manager.getConnectManager().notifyPowerMode(deviceInfo.getDeviceExt(), 0);
                manager.getEdrManager().refreshConnectionState(deviceInfo);
                // After leaving low power, the device is prepared again when an EDR device is
                // known and either the EDR status or the pair status is 0.
                if ((deviceInfo.getEdrDevice() != null)&&((deviceInfo.getEdrStatus() == 0)
                        ||(deviceInfo.getPairStatus() == 0))) {
                    manager.prepareDevice(deviceInfo.getDeviceExt());
                }
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * Vendor 10007 covers several product families: 13503 goes to the Anbei parser, 8452 to the
     * AI2000 parser and 20506, 20508 or 20512 to the OneMore parser. Other products are dropped
     * without a reply.
     */
    public final void dispatchOneMoreCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack, int customOpCode) {
        int pid = deviceInfo.getProductId();

        switch (pid) {
            case 13503:
                parseJieliAnbeiCmd(deviceInfo, command, pack, customOpCode);
                break;

            case 8452:
                parseAi2000Cmd(deviceInfo, command, pack, customOpCode);
                break;

            case 20506:
            case 20508:
            case 20512:
                parseOneMoreCmd(deviceInfo, command, pack, customOpCode);
                break;

            default:
                XLog.w(LOG_TAG, "OneMore invalid product ID ");
                break;
        }
    }

    /**
     * Same pattern as parseAi2000Cmd, checked against the OneMore list.
     */
    public final void parseOneMoreCmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                                 BasePacket pack, int customOpCode) {

        if (VendorOneMoreCmd.getOneMoreCmdList().contains(customOpCode) == false) {
            XLog.w(LOG_TAG, "=====OneMore_Air2s parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));

            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(pack.getOpCode(),
                        "unknownCommand " + Integer.toHexString(customOpCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponse(deviceInfo, unknownCmd);
            }

            return;
        }

        handleCustomCmd(deviceInfo, command, pack, customOpCode);
    }

    /**
     * 处理Uboot升级模式通知命令
     */
    public final int handleUbootUpdateModeNotify(BluetoothDeviceInfo deviceInfo,
                                            BasePacket pack) {
        // Status 0 flags the device as waiting for an update and resets the update state. The link
        // is then torn down according to transport: SPP devices disconnect EDR, or SPP as a
        // fallback, and BLE devices schedule delayDisconnect(5000). A non-zero status reports an
        // update failure. The return value is always 0.
        if (pack.getStatus() == 0) {
            boolean isConnectEdr;
            deviceInfo.setWaitingForUpdate(true);

            manager.getUpdateManager().resetUpdateState(deviceInfo);
            BluetoothDevice device = deviceInfo.getEdrDevice();

            XLog.d(LOG_TAG, "-disconnect- mEdrDevice : " + deviceInfo.getName2()
                    + ", CommWay : " + (deviceInfo.isUseBleType() ? "ble" : "spp"));

            if (!deviceInfo.isUseBleType()) {
                if (device != null) {
                    isConnectEdr = manager.getEdrManager().getProfileConnectionState(device)
                            == BluetoothProfile.STATE_CONNECTED;
                    XLog.i(LOG_TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- isConnectEdr : "
                            + isConnectEdr);
                    // When the EDR profile is connected, EDR is disconnected. Only if that call
                    // returns false, and the SPP status is 2 or 4, is SPP disconnected instead.
                    if (isConnectEdr) {
                        boolean disconnectEdrRet = manager.getEdrManager().disconnectEdrDevice(device);
                        XLog.i(LOG_TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectEdrRet : "
                                + disconnectEdrRet);
                        if (!disconnectEdrRet) {
                            final int sppState = deviceInfo.getSppStatus();
                            if ((sppState == 2)
                                    || (sppState == 4)) {
                                XLog.i(LOG_TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to disconnectEdrRet failed..");
                                manager.getSppManager().disconnectSppDevice(deviceInfo);
                            }
                        }
                    } else {
                        // When EDR is not connected but the pair or EDR status is 0, the update
                        // manager decides whether to reconnect. It is called with both extra
                        // arguments 0.
                        if ((deviceInfo.getPairStatus() == 0)
                                || (deviceInfo.getEdrStatus() == 0)) {
                            manager.getUpdateManager().checkNeedReconnect(deviceInfo, 0,
                                    0);
                        }
                    }
                } else {
                    // Without a known EDR device, the only step is disconnecting SPP when its
                    // status is 2 or 4; any other SPP status leaves the link as it is.
                    final int sppState = deviceInfo.getSppStatus();
                    if ((sppState == 2)
                            || (sppState == 4)) {
                        XLog.i(LOG_TAG, "-handle CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE- disconnectSppDevice due to mEdrDevice null ");
                        manager.getSppManager().disconnectSppDevice(deviceInfo);
                    }
                }
            }else{
                manager.getUpdateManager().delayDisconnect(5000);
            }

        } else {
            XLog.w(LOG_TAG, "CMD_OTA_NOTIFY_UBOOT_UPDATE_MODE -Error- ");
            manager.getUpdateManager().onUpdateFailed();
        }

        return 0;
    }

    /**
     * Runs for incoming opcode 241. The command must be a VendorCmdWithResponse, or the cast
     * throws. The custom opcode comes from its param, not from the raw bytes as in handleJieliCmd.
     * Unknown vendors are logged and dropped without a reply.
     */
    public final void dispatchVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack) {

        VendorCmdWithResponse cmd = (VendorCmdWithResponse) command;
        int customOpCode = cmd.getParam().getCustomOp();
        int vid = deviceInfo.getVendorId();
        switch (vid) {
            case 1494:
                dispatchAi2000Cmd(deviceInfo, command, pack, customOpCode);
                break;
            case 10007:
                dispatchOneMoreCmd(deviceInfo, command, pack, customOpCode);
                break;
            case 23117:
                dispatchZiMiVendorCmd(deviceInfo, command, pack, customOpCode);
                break;

            default:
                XLog.w(LOG_TAG, "invalid vendor ID " + Integer.toHexString(deviceInfo.getVendorId()));
                break;
        }
    }

    /**
     * Only products 44033, 47620, 59905 and 59906 are parsed. For other products the warning text
     * mentions the vendor ID, but it is the product ID that failed the check.
     */
    public final void dispatchZiMiVendorCmd(BluetoothDeviceInfo deviceInfo, CommandBase command,
                                       BasePacket pack, int customOpCode) {
        switch (deviceInfo.getProductId()) {
            case 44033:
            case 47620:
            case 59905:
            case 59906:
                dispatchZiMiCmd(deviceInfo, command, pack, customOpCode);
                break;

            default:
                XLog.w(LOG_TAG, "ZiMi invalid vendor ID");
                break;
        }
    }

    /**
     * Handles ZiMi custom commands that are in the NZBT01 command list.
     */
    public final void dispatchZiMiCmd(BluetoothDeviceInfo deviceInfo, CommandBase command, BasePacket pack, int customOpCode) {
        // Same pattern as parseAi2000Cmd, checked against the NZBT01 list. Unknown opcodes get a
        // status 2 reply with the packet's opcode and sequence number; known ones go to
        // handleCustomCmd.
        if (VendorZiMiCmd.getZiMiNZBT01CmdList().contains(customOpCode) == false) {
            XLog.w(LOG_TAG, "=====ZiMi_NZBT01 parseReceiveUnSupportCmd======::customOpCode:" + Integer.toHexString(customOpCode));

            if (pack.getHasResponse() == 1) {
                CommandBase unknownCmd = new CommandBase(pack.getOpCode(),
                        "unknownCommand " + Integer.toHexString(customOpCode));
                unknownCmd.setOpCodeSn(pack.getOpCodeSn());
                unknownCmd.setStatus(2);
                sendCmdResponse(deviceInfo, unknownCmd);
            }

            return;
        }

        handleCustomCmd(deviceInfo, command, pack, customOpCode);
    }
}
