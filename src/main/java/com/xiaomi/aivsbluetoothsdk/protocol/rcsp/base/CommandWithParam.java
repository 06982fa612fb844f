/*
 * Pairs a command opcode and name with a typed parameter P that callers may swap later through
 * setParam; toString adds the base class's opcode serial number.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

/**
 * Command that carries a request parameter and expects no response; its type is 1.
 */
public class CommandWithParam<P extends BaseParam> extends CommandBase {

    /**
     * May be null; neither the constructor nor setParam checks it.
     */
    protected P param;

    public CommandWithParam(int opCode, String name, P param) {
        super(opCode, name);
        setType(1);
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    public void setParam(P param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "CommandWithParam{" +
                "opCode=" + getOpCode() +
                ", name='" + getName() + '\'' +
                ", opCodeSn=" + getOpCodeSn() +
                ", param=" + param +
                '}';
    }
}
