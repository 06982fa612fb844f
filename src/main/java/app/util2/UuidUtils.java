/*
 * Returns a random UUID as 32 hex characters with its dashes removed.
 */
package app.util2;

import java.util.UUID;

public class UuidUtils {
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replaceAll("-", "");
    }
}
