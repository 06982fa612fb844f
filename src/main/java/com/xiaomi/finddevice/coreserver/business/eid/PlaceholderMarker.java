package com.xiaomi.finddevice.coreserver.business.eid;

/**
 * 空的标记类。
 */
public final class PlaceholderMarker {
}
