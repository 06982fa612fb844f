package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

/**
 * One RCSP command: opcode, name, sequence number and reply status. Its type tells the packet
 * builder what it carries: 0 nothing, 1 a param, 2 a param and a response, 3 only a response.
 */
public class CommandBase {

    private int opCode;
    private String name;
    private int type;
    private int opCodeSn;
    private int status;
    /**
     * Target app written into the low three bits of the packet's flag byte.
     */
    private int targetApp;
    /**
     * True when the command was built from raw bytes handed over by the app.
     */
    private boolean rawCommand;
    /**
     * Vendor and product IDs of a vendor command (opcode 241); 0 for plain RCSP commands.
     */
    private int vendorID;
    private int productID;

    public CommandBase(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
        this.type = 0;
    }

    public CommandBase(int opCode, String name, int vendorID, int productID) {
        this(opCode, name);
        this.vendorID = vendorID;
        this.productID = productID;
    }

    public int getOpCode() {
        return opCode;
    }

    public CommandBase setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public CommandBase setType(int type) {
        this.type = type;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public CommandBase setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public CommandBase setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public int getTargetApp() {
        return targetApp;
    }

    public void setTargetApp(int targetApp) {
        this.targetApp = targetApp;
    }

    public boolean isRawCommand() {
        return rawCommand;
    }

    public void setRawCommand(boolean rawCommand) {
        this.rawCommand = rawCommand;
    }

    @Override
    public String toString() {
        return "CommandBase{" +
                "opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", opCodeSn=" + opCodeSn +
                ", status=" + status +
                ", targetApp=" + targetApp +
                ", rawCommand=" + rawCommand +
                '}';
    }
}
