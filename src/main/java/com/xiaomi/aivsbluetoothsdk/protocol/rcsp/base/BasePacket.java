/*
 * Holds the fields of one RCSP frame as a mutable bean, together with the CommandBase it belongs
 * to. Most setters return this, so a packet can be filled in one chained expression. The vendor,
 * product, custom opcode and command setters return void and must be called as separate
 * statements. Two setters normalize their input: targetApp is cut to three bits and customOpCode
 * to one unsigned byte. paramLen is stored apart from paramData, and nothing here keeps the two in
 * step.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import com.xiaomi.aivsbluetoothsdk.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

/**
 * One RCSP frame without its FE DC BA head and EF tail: flag (type, hasResponse, target app),
 * opCode, paramLen, then status / opCodeSn / xmOpCode and the param data.
 * For vendor frames (opCode 241) the vendor ID, product ID and custom opcode are kept too.
 */
public class BasePacket {

    private int type;
    private int hasResponse;
    private int targetApp;
    private int opCode;
    private int opCodeSn;
    private int status;
    private int xmOpCode;
    private int paramLen;
    private byte[] paramData;
    private int vendorID;
    private int productID;
    private int customOpCode;
    /**
     * The command this frame carries or answers; it stays null until setCommandBase is called.
     */
    private CommandBase commandBase;

    public BasePacket() {
    }

    /**
     * Target app number that the calling package puts into the flag byte: the voice assistant
     * apps 4, the find-device app 5, any other package 0.
     */
    public static int findTargetAppByPackageName(String packageName) {
        // A null name is treated like any unknown package and gives 0.
        if (packageName == null) {
            return 0;
        }
        if (BluetoothConstant.PKG_XIAOAI.equals(packageName)
                || BluetoothConstant.PKG_XIAOAI_LITE.equals(packageName)) {
            return 4;
        }
        if (BluetoothConstant.PKG_FIND_DEVICE_APP.equals(packageName)) {
            return 5;
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public int getTargetApp() {
        return targetApp;
    }

    public BasePacket setTargetApp(int targetApp) {
        // Only the low three bits fit the target-app field of the flag byte, so 12 (binary 1100)
        // becomes 4 and 8 becomes 0.
        this.targetApp = targetApp & 0x07;
        return this;
    }

    public int getOpCode() {
        return opCode;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    public int getParamLen() {
        return paramLen;
    }

    /**
     * Set independently of paramData; setting new data leaves this value as it was.
     */
    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getCustomOpCode() {
        return customOpCode;
    }

    /**
     * Kept unsigned: the byte 0xF1 is stored as 241.
     */
    public void setCustomOpCode(int customOpCode) {
        // A signed byte such as (byte) 0xF1, which widens to -15, is masked back to 241, so
        // comparisons against unsigned opcode values hold.
        this.customOpCode = customOpCode & 0xFF;
    }

    public CommandBase getCommandBase() {
        return commandBase;
    }

    public void setCommandBase(CommandBase commandBase) {
        this.commandBase = commandBase;
    }

    @Override
    public String toString() {
        // Param data is printed as hex by CHexConver over its full length. The vendor, product,
        // custom opcode and command fields are left out of the text.
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", targetApp=" + targetApp +
                ", opCode=" + opCode +
                ", opCodeSn=" + opCodeSn +
                ", status=" + status +
                ", xmOpCode=" + xmOpCode +
                ", paramLen=" + paramLen +
                ", paramData=" + (paramData == null ? "null" : CHexConver.byte2HexStr(paramData, paramData.length)) +
                '}';
    }
}
