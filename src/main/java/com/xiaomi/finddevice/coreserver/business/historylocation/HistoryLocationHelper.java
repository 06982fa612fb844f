/*
 * Final class with no members, so it holds no state and no behavior.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

public final class HistoryLocationHelper {

}
