/*
 * Turns a parsed Bluetooth packet into a command object, either by filling in a command the caller
 * already holds or by building a generic one from the packet alone. Both methods first settle a
 * command type. It comes from the held command if there is one; otherwise it comes from the
 * packet's response flag and whether the packet carries parameter data, but only for packet type
 * 1, and other packet types are accepted only without data. The type then picks which command
 * class receives the packet's opcode, sequence number, status, bytes and response.
 * convertToVendorCommand also carries the custom opcode, vendor ID and product ID.
 */
package app.bluetooth.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class VendorExtendCmdConverter {

    /**
     * Log tag shared by both methods for unknown-data and found-command warnings.
     */
    public static String TAG = "ParseVendorExtendCmd";

    //  指令类型: 0 无参数无回复, 1 有参数无回复, 2 有参数有回复, 3 无参数有回复.
    public static CommandBase convertToCommand(CommandBase command, BasePacket packet) {
        // For example, a type-1 packet with hasResponse 0x01 and non-null data gives type 2, and
        // the same packet with null data gives type 3. A held command's stored type wins over the
        // packet, so the casts below assume that command was built with the class matching its
        // type.
        int type;
        if (command != null) {
            type = command.getType();
        } else if (packet.getType() == 1) {
            type = packet.getHasResponse() == 0x01 ? (packet.getParamData() != null ? 2 : 3)
                    : (packet.getParamData() != null ? 1 : 0);
        } else {
            // Packets of other types that carry data are not converted; the packet is re-encoded
            // only to log its bytes as hex, and null is returned even if encoding yields nothing.
            if (packet.getParamData() != null) {
                byte[] bytes = PacketConverter.packetToBytes(packet);
                if (bytes != null) {
                    XLog.w(TAG, " unknown data ::::::: " + CHexConver.byte2HexStr(bytes, bytes.length));
                }
                return null;
            }
            // A packet of another type without data becomes a bare command with neither parameter
            // nor response.
            type = 0;
        }
        switch (type) {
            case 0: {
                CommandBase cmd = new CommandBase(packet.getOpCode(), CommandBase.class.getSimpleName());
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
            case 1: {
                BaseParam param = new BaseParam();
                param.setXmOpCode(packet.getXmOpCode());
                param.setParamData(packet.getParamData());
                CommandWithParam cmd = new CommandWithParam(packet.getOpCode(), CommandWithParam.class.getSimpleName(), param);
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
            case 3: {
                // Reusing the caller's command attaches the response to the same object that was
                // sent, and the cast requires it to be a CommandWithResponse.
                CommandWithResponse cmd = command != null ? (CommandWithResponse) command : new CommandWithResponse(packet.getOpCode(), CommandWithResponse.class.getSimpleName());
                CommonResponse response = new CommonResponse();
                response.setRawData(packet.getParamData());
                response.setXmOpCode(packet.getXmOpCode());
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            }
            case 2: {
                CommandWithParamAndResponse cmd;
                // A held command gets only a new response holding the raw bytes, while its type,
                // sequence number and status keep their earlier values.
                if (command != null) {
                    cmd = (CommandWithParamAndResponse) command;
                    CommonResponse response = new CommonResponse();
                    response.setRawData(packet.getParamData());
                    cmd.setResponse(response);
                    return cmd;
                }
                BaseParam param = new BaseParam();
                cmd = new CommandWithParamAndResponse(packet.getOpCode(), CommandWithParamAndResponse.class.getSimpleName(), param);
                // For a type-1 packet, the data and XM opcode go into the new parameter.
                if (packet.getType() == 1) {
                    param.setXmOpCode(packet.getXmOpCode());
                    param.setParamData(packet.getParamData());
                } else {
                    CommonResponse response = new CommonResponse();
                    response.setRawData(packet.getParamData());
                    response.setXmOpCode(packet.getXmOpCode());
                    cmd.setResponse(response);
                }
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
            // A held command whose type lies outside 0 to 3 gives null.
            default: {
                return null;
            }
        }
    }

    /**
     * Uses the same type rules and early return as convertToCommand, but logs which of the four
     * shapes was found and builds VendorCmdWithResponse for types 2 and 3. A held command of those
     * types must be that class or the cast throws.
     */
    public static CommandBase convertToVendorCommand(CommandBase command, BasePacket packet) {
        int type;
        if (command != null) {
            type = command.getType();
        } else if (packet.getType() == 1) {
            type = packet.getHasResponse() == 0x01 ? (packet.getParamData() != null ? 2 : 3)
                    : (packet.getParamData() != null ? 1 : 0);
        } else {
            if (packet.getParamData() != null) {
                byte[] bytes = PacketConverter.packetToBytes(packet);
                if (bytes != null) {
                    XLog.w(TAG, " unknown data ::::::: " + CHexConver.byte2HexStr(bytes, bytes.length));
                }
                return null;
            }
            type = 0;
        }
        switch (type) {
            case 0: {
                XLog.w(TAG, " No Param and response extend Cmd Found");
                CommandBase cmd = new CommandBase(packet.getOpCode(), CommandBase.class.getSimpleName());
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
            case 1: {
                XLog.w(TAG, " Param with no response extend Cmd Found");
                BaseParam param = new BaseParam();
                param.setXmOpCode(packet.getXmOpCode());
                param.setParamData(packet.getParamData());
                CommandWithParam cmd = new CommandWithParam(packet.getOpCode(), CommandWithParam.class.getSimpleName(), param);
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                return cmd;
            }
            case 3: {
                XLog.w(TAG, " No Param with response extend Cmd Found");
                // A new vendor command is keyed by the packet's custom opcode, vendor ID and
                // product ID, and the vendor and product IDs are also copied onto the response
                // below.
                VendorCmdWithResponse cmd = command != null
                        ? (VendorCmdWithResponse) command
                        : new VendorCmdWithResponse(VendorCmdWithResponse.class.getSimpleName(),
                        new VendorCommonParam(packet.getCustomOpCode(), packet.getVendorID(),
                                packet.getProductID()), packet.getVendorID(),
                        packet.getProductID());
                VendorCommonResponse response = new VendorCommonResponse();
                response.setRawData(packet.getParamData());
                response.setXmOpCode(packet.getXmOpCode());
                response.setVendorID(packet.getVendorID());
                response.setProductID(packet.getProductID());
                cmd.setType(type);
                cmd.setOpCodeSn(packet.getOpCodeSn());
                cmd.setStatus(packet.getStatus());
                cmd.setResponse(response);
                return cmd;
            }
            case 2: {
                XLog.w(TAG, "convertToVendorExtendCmd: vendor cmd have param response Found");
                VendorCmdWithResponse commandVendor;
                // The held vendor command receives a fresh response with only the raw bytes, and
                // its other fields are left as they were.
                if (command != null) {
                    commandVendor = (VendorCmdWithResponse) command;
                    VendorCommonResponse response = new VendorCommonResponse();
                    response.setRawData(packet.getParamData());
                    commandVendor.setResponse(response);
                    return commandVendor;
                }
                //  参数数据始终直接取自数据包.
                class TemLocalParam extends VendorCommonParam {
                    /**
                     * The local class captures the packet parameter, which Java allows because
                     * packet is never reassigned, so each getParamData call reads the packet
                     * rather than a value held in the parameter.
                     */
                    TemLocalParam(int customOpCode, int vendorID, int productID) {
                        super(customOpCode, vendorID, productID);
                    }

                    @Override
                    public byte[] getParamData() {
                        return packet.getParamData();
                    }
                }

                VendorCommonParam param = new TemLocalParam(packet.getCustomOpCode(), packet.getVendorID(),
                        packet.getProductID());
                commandVendor = new VendorCmdWithResponse(VendorCmdWithResponse.class.getSimpleName(), param,
                        packet.getVendorID(), packet.getProductID());

                // Type-1 packets fill the parameter's XM opcode and data; otherwise the bytes go
                // to a vendor response carrying the packet's IDs.
                if (packet.getType() == 1) {
                    param.setXmOpCode(packet.getXmOpCode());
                    param.setParamData(packet.getParamData());
                } else {
                    VendorCommonResponse response = new VendorCommonResponse();
                    response.setRawData(packet.getParamData());
                    response.setXmOpCode(packet.getXmOpCode());
                    response.setVendorID(packet.getVendorID());
                    response.setProductID(packet.getProductID());
                    commandVendor.setResponse(response);
                }
                // Type, sequence number and status are copied from the packet only for newly built
                // commands.
                commandVendor.setType(type);
                commandVendor.setOpCodeSn(packet.getOpCodeSn());
                commandVendor.setStatus(packet.getStatus());
                return commandVendor;
            }
            default: {
                return null;
            }
        }
    }

}
