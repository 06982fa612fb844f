// Small working replacement for tracking.HashHelper, the record hashCode helper of an outside
// ranging/tracking library the tree lacks: a record's hash is the hash of its component values.
package tracking;

import java.util.Arrays;

public final class HashHelper {
    private HashHelper() {
    }

    public static int hash(Class<?> recordClass, Object[] values) {
        return Arrays.hashCode(values);
    }
}
