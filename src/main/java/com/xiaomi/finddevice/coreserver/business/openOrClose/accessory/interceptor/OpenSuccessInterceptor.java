/*
 * A hook run after an accessory is opened: onHandleData handles data work and onHandleUI handles
 * UI work, and both receive the open parameters.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

public interface OpenSuccessInterceptor {
    void onHandleData(AccessoryOpenBean params);
    void onHandleUI(AccessoryOpenBean params);
}
