/*
 * String key names for the entries of a channel result: result, message, P2P info, medium type and
 * sub medium type, held in a source-only annotation type.
 */
package com.xiaomi.continuity.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelResultKeys {

    String RESULT = "result";

    String MSG = "msg";

    String P2P_INFO = "p2pInfo";

    String MEDIUM_TYPE = "mediumType";

    String SUB_MEDIUM_TYPE = "subMediumType";
}
