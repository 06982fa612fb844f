/*
 * Puts three values into an array for DistinctSetBuilder, so any null or duplicate among them
 * throws.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import java.util.Set;

public final class SetFactory {
  public static Set immutableSetOf(Object first, Object second, Object third) {
    return DistinctSetBuilder.toDistinctUnmodifiableSet(new Object[]{first, second, third});
  }
}
