/*
 * Carries no fields beyond the common response, so toString returns a fixed string with empty
 * braces.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 *
 * 开始语音响应
 */
public class StartSpeechResponse extends CommonResponse {
    @Override
    public String toString() {
        return "StartSpeechResponse{}";
    }
}
