/*
 * Re-parses the raw bytes of the response already attached to a vendor command into a
 * VendorCommonResponse through data2Response and sets it on the same command. The command must be
 * a VendorCmdWithResponse or the cast throws, and a command with no response comes back unchanged.
 */
package app.bluetooth.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class VendorResponseParser {

    public static CommandBase parseVendorResponse(CommandBase command, BasePacket packet){
        VendorCmdWithResponse commandVendor;
        BaseResponse baseResponse;
        byte[] paramsData;
        commandVendor = (VendorCmdWithResponse) command;
        baseResponse = commandVendor.getResponse();
        if (baseResponse != null){
            paramsData = baseResponse.getRawData();
            VendorCommonResponse response = new VendorCommonResponse();
            response.data2Response(paramsData);
            commandVendor.setResponse(response);
        }
        return commandVendor;
    }
}
