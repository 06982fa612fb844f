/*
 * Builds an unmodifiable map from five key-value pairs in one call, so call sites can avoid
 * writing the entries out themselves.
 */
package com.xiaomi.finddevice.coreserver.business.location;


import java.util.AbstractMap;
import java.util.Map;

public final class FivePairMap {
    public static Map of(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3,
                         Object k4, Object v4, Object k5, Object v5) {
        // Map.ofEntries throws on a null key or value and on a duplicate key, so all five keys
        // must differ.
        return Map.ofEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(k1, v1),
                new AbstractMap.SimpleEntry<>(k2, v2),
                new AbstractMap.SimpleEntry<>(k3, v3),
                new AbstractMap.SimpleEntry<>(k4, v4),
                new AbstractMap.SimpleEntry<>(k5, v5)
        });
    }
}
