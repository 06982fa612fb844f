package com.xiaomi.finddevice.coreserver.business.eid;

/**
 * 仅用于区分重载构造器的标记类型。
 */
public final class ConstructorMarker {
}
