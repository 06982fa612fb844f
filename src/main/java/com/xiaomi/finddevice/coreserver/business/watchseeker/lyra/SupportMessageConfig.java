/*
 * Fixes protocol version 1 and the message codes each side declares: the phone lists request codes
 * 1, 3, 5 and 7, and the watch lists the answering codes 2, 4, 6 and 8.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import java.util.Arrays;
import java.util.List;

public interface SupportMessageConfig {
    /**
     * 消息协议版本号
     */
    public int VERSION_CODE = 1;

    /**
     * 手机端支持的协议码.
     */
    List<Integer> PHONE_SUPPORT_MESSAGE_CODE = Arrays.asList(
            1,
            3,
            5,
            7
    );

    /**
     * 手表端支持的应答协议码.
     */
    List<Integer> WATCH_SUPPORT_MESSAGE_ACK_CODE = Arrays.asList(
            2,
            4,
            6,
            8
    );
}
