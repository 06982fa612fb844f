/*
 * Builds an unmodifiable set from an array, throwing NullPointerException on a null element and
 * IllegalArgumentException on an element equal to one already added.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class DistinctSetBuilder {
  
  public static Set toDistinctUnmodifiableSet(Object[] args) {
    HashSet set = new HashSet(args.length);

    for (Object element : args) {
      Objects.requireNonNull(element);
      if (!set.add(element)) {
        throw new IllegalArgumentException("duplicate element: " + element);
      }
    }

    return Collections.unmodifiableSet(set);
  }
}
