/*
 * Carries whether an open or close command succeeded, together with a result code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper;

public class CallbackResult {
    public boolean executeResult; // 开启/关闭指令执行结果
    /**
     * The per-type helpers set this to the opStatus they received.
     */
    public int resultCode;

    public CallbackResult(boolean executeResult, int resultCode) {
        this.executeResult = executeResult;
        this.resultCode = resultCode;
    }
}
