/*
 * Stage codes numbered in declaration order, from init 0 through connect, auth, negotiate and
 * ready to closed 5.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StageCode {
    int STAGE_INIT = 0x00;
    int STAGE_CONNECT = 0x01;
    int STAGE_AUTH = 0x02;
    int STAGE_NEGOTIATE = 0x03;
    int STAGE_READY = 0x04;
    int STAGE_CLOSED = 0x05;
}
