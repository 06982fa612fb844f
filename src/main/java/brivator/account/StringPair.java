/*
 * Immutable pair of strings with a comma-separated text form: parse reads "a,b" into a pair,
 * encode writes it back, and value-based equals and hashCode let pairs serve as map keys.
 */
package brivator.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StringPair {
    public static final String SEPARATOR = ",";
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @NonNull
    public static StringPair of(String first, String second) {
        return new StringPair(first, second);
    }

    /**
     * 解析格式为 "7.340,38.60" 的字符串，如果解析失败，那么返回 null。
     */
    @Nullable
    public static StringPair parse(String pairText) {
        if (TextUtils.isEmpty(pairText)) {
            return null;
        } else {
            // String.split drops trailing empty pieces, so "7.3,38.6," still gives two parts and
            // parses. In contrast, "7.3,,38.6" gives three parts and ",38.6" has an empty first
            // part, so both return null.
            String[] parts = pairText.split(SEPARATOR);
            boolean good = parts.length == 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]);
            return good ? new StringPair(parts[0], parts[1]) : null;
        }
    }

    /**
     * 格式化，如 "57.340,38.6898"
     */
    public String encode() {
        // Parse accepts this output back only when neither value is empty or contains a comma; a
        // null value is written as the text null.
        return first + SEPARATOR + second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StringPair stringPair = (StringPair) o;

        if (first != null ? !first.equals(stringPair.first) : stringPair.first != null) return false;
        return second != null ? second.equals(stringPair.second) : stringPair.second == null;
    }

    @Override
    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }
}
