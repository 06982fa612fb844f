/*
 * Adds a typed parameter to a response-carrying command and sets the command type to 2.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

public class CommandWithParamAndResponse<P extends BaseParam, R extends CommonResponse> extends CommandWithResponse<R> {

    protected P param;

    /**
     * Shadows the parent's private response field; the overridden setResponse and getResponse use
     * this one, so the parent's field stays null.
     */
    protected R response;

    public CommandWithParamAndResponse(int id, String name, P param)
    {
        super(id, name);
        // Must follow super: the CommandWithResponse constructor sets type 3 first, and this call
        // replaces it with 2.
        setType(2);
        this.param = param;
    }

    public CommandWithParamAndResponse(int id, String name, P param, int successCode, int failCode)
    {
        super(id, name, successCode, failCode);
        setType(2);
        this.param = param;
    }

    public void setParam(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    @Override
    public void setResponse(R response) {
        this.response = response;
    }

    @Override
    public R getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "param=" + param +
                ", response=" + response +
                '}';
    }
}
