package com.xiaomi.continuity.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SendResultCallback {
    int SEND_END_CANCELED = 7;
    int SEND_FAILED_READ_FILE_EXCEPTION = 6;
    int SEND_FAILED_PACKET_OVER_SIZE = 5;
    int SEND_FAILED_PACKET_NOT_SUPPORT = 4;
    int SEND_FAILED_CHANNEL_EXCEPTION = 3;
    int SEND_FAILED_CHANNEL_NOT_INIT = 2;
    int SEND_FAILED_CHANNEL_NOT_EXIST = 1;
    int SEND_SUCCESS = 0;
    /**
     * Result code for the sending result callback
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SendResultCode{}
    /**
     * when packet send complete
     * @param result transfer success or not
     * @param errorMsg error message if send failed
     */
    void onResult(int result, String errorMsg);

    /**
     * called to report the progress percentage
     * @param progress the percentage
     */
    void onProgress(int progress);
}
