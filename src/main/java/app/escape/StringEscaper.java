/*
 * Escapes a string by putting a backslash before each of seven characters (= ; " ' / - and
 * backslash itself), and by turning carriage return and line feed into the two-character sequences
 * backslash-r and backslash-n. escapeString simply delegates to escape, so the two methods always
 * give the same result.
 */
package app.escape;

/**
 * {@link Escaper}の実装クラスです。
 */
public class StringEscaper implements Escaper {

    /**
     * {@inheritDoc}
     */
    @Override
    public String escape(String str) {
        // A null str throws NullPointerException here, from the StringBuffer constructor, and an
        // empty string comes back empty.
        StringBuffer sb = new StringBuffer(str);
        for (int offset = 0; offset < sb.length(); offset++) {
            char c = sb.charAt(offset);
            String converted = null;
            switch (c) {
            case '=':
                converted = "\\=";
                break;
            case ';':
                converted = "\\;";
                break;
            case '"':
                converted = "\\\"";
                break;
            case '\'':
                converted = "\\'";
                break;
            case '/':
                converted = "\\/";
                break;
            case '-':
                converted = "\\-";
                break;
            case '\r':
                converted = "\\r";
                break;
            case '\n':
                converted = "\\n";
                break;
            case '\\':
                converted = "\\\\";
                break;
            }
            // Replacing one char with two grows the buffer, so the loop bound sb.length() is read
            // again on each pass. Example: "a=b" at offset 1 becomes "a\=b", offset is set to 2
            // and the increment moves to 3. Without this skip, an escaped backslash would be seen
            // again and doubled without end.
            if (converted != null) {
                int start = offset;
                int end = offset + 1;
                sb.replace(start, end, converted);
                // skip the escaped character that now follows the backslash
                offset = end;
            }
        }
        return sb.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String escapeString(String str) {
        return escape(str);
    }
}
