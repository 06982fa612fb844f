/*
 * Route kind codes direct 0, relay 1 and proxy 2, in an annotation kept only in source.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RouteKind {
    int ROUTE_DIRECT = 0x00;
    int ROUTE_RELAY = 0x01;
    int ROUTE_PROXY = 0x02;
}
