/*
 * Maps a vendor family code and a command ID to a vendor command object built from the caller's
 * vendor ID, product ID and parameter. createVendorCommand picks the family and hands off to the
 * ZiMi or JieLi builder, and each builder switches on the command ID and casts the generic
 * parameter to the class that command takes. An unknown family, an unknown command ID or a null
 * parameter ends in a null return, so callers must check for null before sending.
 */
package app.bluetooth.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.JieliAnbeiPressKeyCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaFindPhoneCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetAncTurboCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetEqModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetGameModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetKeyFunctionCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiPrisaViaSetVolumeAutoControlCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaFindPhoneParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetAncTurboParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetEqModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetGameModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetKeyFunctionParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiPrisaViaSetVolumeAutoControlParam;

/**
 * 按厂家类型创建各厂家的自定义指令.
 */
public class VendorCmdFactory {

    /**
     * Returns null both for IDs outside 81 to 86 and for a null param, while a non-null param of
     * the wrong subclass throws ClassCastException at the cast. For example, commandId 83 with a
     * ZiPrisaViaSetEqModeParam yields a ZiPrisaViaSetEqModeCmd carrying the given vendor and
     * product IDs.
     */
    public static CommandBase createZiMiCommand(int vendorID, int productID, int commandId, BaseParam param){
        switch (commandId) {
            // Each ZiMi case needs the matching param subclass, for example 85 needs
            // ZiPrisaViaSetAncTurboParam.
            case 85: {
                if (param != null) {
                    return new ZiPrisaViaSetAncTurboCmd((ZiPrisaViaSetAncTurboParam) param, vendorID, productID);
                }
                // A null param leaves the switch and reaches the shared null return below.
                break;
            }
            case 82: {
                if (param != null) {
                    return new ZiPrisaViaSetVolumeAutoControlCmd((ZiPrisaViaSetVolumeAutoControlParam) param, vendorID, productID);
                }
                break;
            }
            case 86: {
                if (param != null) {
                    return new ZiPrisaViaFindPhoneCmd((ZiPrisaViaFindPhoneParam) param, vendorID, productID);
                }
                break;
            }
            case 84: {
                if (param != null) {
                    return new ZiPrisaViaSetGameModeCmd((ZiPrisaViaSetGameModeParam) param, vendorID, productID);
                }
                break;
            }
            case 81: {
                if (param != null) {
                    return new ZiPrisaViaSetKeyFunctionCmd((ZiPrisaViaSetKeyFunctionParam) param, vendorID, productID);
                }
                break;
            }
            case 83: {
                if (param != null) {
                    return new ZiPrisaViaSetEqModeCmd((ZiPrisaViaSetEqModeParam) param, vendorID, productID);
                }
                break;
            }
        }
        return null;
    }

    /**
     * Only command ID 1 is known for JieLi; any other ID, or a null param, gives null, and a param
     * that is not a JieliAnbeiPressKeyParam fails the cast.
     */
    public static CommandBase createJieliCommand(int vendorID, int productID, int commandId, BaseParam param){
        switch (commandId){
            case 1: {
                if (param != null) {
                    return new JieliAnbeiPressKeyCmd((JieliAnbeiPressKeyParam) param, vendorID, productID);
                }
                break;
            }
        }
        return null;
    }

    //  type: 1 ZiMi, 3 JieLi.
    public static CommandBase createVendorCommand(int type, int vendorID, int productID, int commandId, BaseParam param) {
        // Any other type, such as 2, matches no case and yields null without looking at commandId
        // or param.
        switch (type) {
            case 1: {
                return createZiMiCommand(vendorID, productID, commandId, param);
            }
            case 3: {
                return createJieliCommand(vendorID, productID, commandId, param);
            }
        }
        return null;
    }

}
