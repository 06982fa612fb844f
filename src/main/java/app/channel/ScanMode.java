/*
 * Scan mode codes 0 to 3: passive, active, once and continuous, in that order.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanMode {
    int SCAN_PASSIVE = 0x00;
    int SCAN_ACTIVE = 0x01;
    int SCAN_ONCE = 0x02;
    int SCAN_CONTINUOUS = 0x03;
}
