/*
 * A CommandBase that holds a response of type R and sets type 3 after CommandBase is built; the
 * two constructors differ only in passing success and fail codes on to CommandBase.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

public class CommandWithResponse<R extends CommonResponse> extends CommandBase {

    public CommandWithResponse(int id, String name)
    {
        super(id, name);
        setType(3);
    }

    public CommandWithResponse(int id, String name, int successCode, int failCode)
    {
        super(id, name, successCode, failCode);
        setType(3);
    }

    private R response;

    public void setResponse(R response) {
        this.response = response;
    }

    public R getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CommandWithResponse{" +
                "response=" + response +
                '}';
    }
}
