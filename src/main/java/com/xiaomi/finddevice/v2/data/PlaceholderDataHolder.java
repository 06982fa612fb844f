/*
 * Declares an empty final class with no fields or methods.
 */
package com.xiaomi.finddevice.v2.data;

public final class PlaceholderDataHolder {
}
