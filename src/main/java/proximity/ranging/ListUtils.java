package proximity.ranging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed lists built from the given elements, in order; null elements are kept.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static List asList(Object[] elements) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(elements)));
    }
}
