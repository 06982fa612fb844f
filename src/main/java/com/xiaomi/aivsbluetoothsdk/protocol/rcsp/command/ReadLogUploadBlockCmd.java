/*
 * Requests one log block: a ReadLogUploadBlockParam goes out and the reply is typed as
 * ReadLogUploadBlockResponse rather than CommonResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.ReadLogUploadBlockResponse;

/**
 * <pre>
 *     desc : 读取单个日志分包
 * </pre>
 */
public class ReadLogUploadBlockCmd extends CommandWithParamAndResponse<ReadLogUploadBlockParam, ReadLogUploadBlockResponse> {
    
    /**
     * Passes 0xC2, the name string and the caller's parameter to the base constructor.
     */
    public ReadLogUploadBlockCmd(ReadLogUploadBlockParam param) {
        super(0xC2, "ReadLogUploadBlockParam", param);
    }
}
