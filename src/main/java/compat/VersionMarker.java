/*
 * Declares an empty static method carrying the SinceKotlin annotation with version 1.9.
 */
package compat;

import kotlin.SinceKotlin;

public final class VersionMarker {
    @SinceKotlin(version = "1.9")
    public static void introducedInVersion() {
    }
}
