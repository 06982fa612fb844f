package app.net;

/**
 * 网络请求回调的value的key集合
 */
public class ResultKeys {
    /**
     * 文件下载结果的key
     */
    public static final String RESULT_FILE_KEY = "result_file";

    /**
     * http 请求 返回结果
     */
    public static final String RESULT_KEY = "result";

    /**
     * 返回错误结果
     */
    public static final String ERROR_KEY = "error";
}
