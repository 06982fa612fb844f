package app.escape;

/**
 * The two methods carry the same contract, so a caller may use either and expect the same result.
 */
public interface Escaper {

    /**
     * 
     * <p>対象文字列をエスケープします。
     * 
     * @param str 対象文字列
     * @return エスケープ済文字列
     */
    String escape(String str);

    /**
     * 
     * <p>文字列をエスケープします。
     * 
     * 
     * @param str 対象文字列
     * @return エスケープ済文字列
     */
    String escapeString(String str);
}
