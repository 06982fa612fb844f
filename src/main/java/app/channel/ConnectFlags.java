/*
 * Connection flags: 1, 2, 1<<5 = 32, 1<<7 = 128, 1<<12 = 4096 and 1<<18 = 262144, with FLAG_NONE
 * as 0.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConnectFlags {
    int FLAG_NONE = 0;
    int FLAG_REUSE = 1;
    int FLAG_PERSIST = 2;
    /**
     * Each of these flags is a distinct single bit, so any mix of them can be combined with OR
     * without overlap.
     */
    int FLAG_LOW_LATENCY = 1 << 5;
    int FLAG_HIGH_BANDWIDTH = 1 << 7;
    int FLAG_LARGE_BUFFER = 1 << 12;
    int FLAG_SHARED_MEMORY = 1 << 18;
}
