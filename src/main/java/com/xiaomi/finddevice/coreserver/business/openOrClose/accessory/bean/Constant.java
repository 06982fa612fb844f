/*
 * Shared constants: a binder channel intent action, a package name, and setup-stage values where 0
 * is uninitialized, 1 find complete, 2 offline find complete.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean;

public class Constant {
    public static final String BINDER_CHANNEL_ACTION = "com.xiaomi.finddevice.externalservice.IFindBinderChannel";
    public static final String CHILD_WATCH_PACKAGE_NAME = "com.imibaby.client";
    public static final int SET_UP_STAGE_UNINITIALIZED = 0;
    public static final int SET_UP_STAGE_COMPLETE_FIND = 1;
    public static final int SET_UP_STAGE_COMPLETE_OFFLINE_FIND = 2;

}
