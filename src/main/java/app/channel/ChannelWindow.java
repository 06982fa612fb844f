/*
 * Holds the default window size, 32, in an annotation retained only in source.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelWindow {
    int DEFAULT_WINDOW_SIZE = 32;
}
