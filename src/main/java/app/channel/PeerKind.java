/*
 * Peer kind codes: server 1, client 2 and proxy 3, with 0 meaning unknown.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PeerKind {
    int KIND_SERVER = 0x01;
    int KIND_CLIENT = 0x02;
    int KIND_PROXY = 0x03;
    int KIND_UNKNOWN = 0x00;
}
