package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

/**
 * Reply to the update file offset request (opcode 225): where in the update file the device
 * wants its flag block read, offset (4 bytes) and length (2 bytes).
 */
public class UpdateFileOffsetResponse extends CommonResponse {
    private int updateFileFlagOffset;
    private int updateFileFlagLen;

    public int getUpdateFileFlagOffset() {
        return updateFileFlagOffset;
    }

    public void setUpdateFileFlagOffset(int updateFileFlagOffset) {
        this.updateFileFlagOffset = updateFileFlagOffset;
    }

    public int getUpdateFileFlagLen() {
        return updateFileFlagLen;
    }

    public void setUpdateFileFlagLen(int updateFileFlagLen) {
        this.updateFileFlagLen = updateFileFlagLen;
    }

    @Override
    public String toString() {
        return "UpdateFileOffsetResponse{" +
                "updateFileFlagOffset=" + updateFileFlagOffset +
                ", updateFileFlagLen=" + updateFileFlagLen +
                '}';
    }
}
