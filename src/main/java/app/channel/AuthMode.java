/*
 * Integer authentication-mode codes 0 to 2, kept as an annotation retained only in source.
 */
package app.channel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AuthMode {
    int AUTH_NONE = 0x00;
    int AUTH_PASSWORD = 0x01;
    int AUTH_TOKEN = 0x02;
}
