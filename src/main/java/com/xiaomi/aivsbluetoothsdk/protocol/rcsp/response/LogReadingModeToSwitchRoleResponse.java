/*
 * Holds a single flag from a reply to a role switch in log reading mode; the constructor sets it,
 * and getSucesseFlag and toString read it.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class LogReadingModeToSwitchRoleResponse extends CommonResponse {
    private int SucesseFlag  ;
    public LogReadingModeToSwitchRoleResponse(int SucesseFlag){
        this.SucesseFlag=SucesseFlag;
    }

    public int getSucesseFlag() {
        return SucesseFlag;
    }

    @Override
    public String toString() {
        return "LogReadingModeToSwitchRoleResponse{" +
                "SucesseFlag =" + SucesseFlag +
                '}';
    }
}
