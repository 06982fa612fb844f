/*
 * Maps a name to a deterministic version-3 UUID built from its UTF-8 bytes.
 */
package app.bluetooth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UuidHelper {
    public static UUID nameToUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
