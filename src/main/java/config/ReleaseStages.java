/*
 * Deprecated holder of string constants for release stage names and two token type tags.
 */
package config;

@Deprecated
public class ReleaseStages {
    public static final String RELEASE_STAGE = "release";
    public static final String PREVIEW_STAGE = "preview";
    public static final String ACCESS_TOKEN_TYPE = "at";
    public static final String SERVICE_TOKEN_TYPE = "st";
}
