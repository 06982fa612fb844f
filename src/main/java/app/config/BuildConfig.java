package app.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "miuix.recyclerview";
    public static final String BUILD_TYPE = "release";
}
