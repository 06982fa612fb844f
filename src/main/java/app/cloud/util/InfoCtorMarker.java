package app.cloud.util;

/**
 * Level of the cloud SDK runtime that the host provides, read by SdkVersion. No host runtime is
 * present here, so the level is 0: the runtime counts as present, and features gated on a newer
 * level (file change checks from 33 on) stay off.
 */
public class InfoCtorMarker {
    public static final int SDK_VERSION = 0;
}
