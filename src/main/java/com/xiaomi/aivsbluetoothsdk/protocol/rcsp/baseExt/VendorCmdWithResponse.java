/*
 * Defines a vendor command with the fixed opcode 241. It is typed by the vendor param it sends and
 * the vendor response it expects. Its overridden accessors read and write this class's own param
 * and response fields.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;

/**
 * Vendor command (opcode 241) that carries a vendor param and expects a vendor response.
 */
public class VendorCmdWithResponse<P extends VendorCommonParam, R extends VendorCommonResponse> extends CommandWithParamAndResponse<P, R> {


     protected P param;
     protected R response;

    @Override
    public P getParam() {
        return param;
    }

    @Override
    public R getResponse() {
        return response;
    }

    @Override
    public void setParam(P param) {
        this.param = param;
    }

    @Override
    public void setResponse(R response) {
        this.response = response;
    }


    /**
     * Passes 241, the name, the timeout and the retry count to the superclass. It also stores
     * param here, because getParam reads this class's field.
     */
    public VendorCmdWithResponse(String cmdName,P param,int TIMEOUT_MS,int retryCount) {
        super( 241,cmdName, param,TIMEOUT_MS,retryCount);
        this.param = param;
    }


    @Override
    public String toString() {
        return "VendorCmdWithResponse{" +
                "param=" + param +
                ", response=" + response +
                '}';
    }
}
