package app.solbevex;

/**
 * 构建配置
 */
public final class BuildConfig {
    /**
     * 调试模式开关
     */
    public static final boolean DEBUG = false;

    /**
     * 库名称
     */
    public static final String LIBRARY_NAME = "miuix.dynamicoverscroller";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";
}
