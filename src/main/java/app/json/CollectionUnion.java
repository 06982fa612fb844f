/*
 * Overrides DefaultMerger's collection merge with a set union. A null or empty side returns the
 * other argument itself, duplicates and all.
 */
package app.json;

import java.util.Collection;
import java.util.HashSet;

public class CollectionUnion extends DefaultMerger {
    public CollectionUnion() {
    }

    @Override
    public Collection<?> mergeCollections(Collection<?> base, Collection<?> overlay) {
        if (base == null) {
            return overlay;
        } else if (overlay == null) {
            return base;
        } else if (base.size() == 0) {
            return overlay;
        } else if (overlay.size() == 0) {
            return base;
        } else {
            // Duplicates collapse only on this path: [1,2] with [2,3] yields a HashSet holding 1,
            // 2 and 3 in no fixed order.
            HashSet result = new HashSet();
            result.addAll(base);
            result.addAll(overlay);
            return result;
        }
    }
}
