/*
 * Marker interface with no members; implementing it adds only a type, no behaviour.
 */
package coroutines;

import kotlin.SinceKotlin;

@SinceKotlin(
    version = "1.3"
)
public interface RestrictedMarker {
}
