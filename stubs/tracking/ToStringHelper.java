// Small working replacement for tracking.ToStringHelper, the record toString helper of an outside
// ranging/tracking library the tree lacks: "Name[a=1, b=2]", with the component names given as one
// string separated by ';'.
package tracking;

public final class ToStringHelper {
    private ToStringHelper() {
    }

    public static String format(Object[] values, Class<?> recordClass, String names) {
        String[] parts = names.isEmpty() ? new String[0] : names.split(";");
        StringBuilder sb = new StringBuilder(recordClass.getSimpleName()).append('[');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(i < parts.length ? parts[i] : "?").append('=').append(values[i]);
        }
        return sb.append(']').toString();
    }
}
