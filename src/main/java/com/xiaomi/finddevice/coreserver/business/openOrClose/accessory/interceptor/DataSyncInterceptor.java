/*
 * After an accessory is opened, triggers a resync of the device list; the UI step does nothing.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

public class DataSyncInterceptor implements OpenSuccessInterceptor {

    @Override
    public void onHandleData(AccessoryOpenBean params) {
        // The params are ignored; the whole list is resynced rather than just the opened device.
        DeviceListBusiness.getInstance().syncUpdateList();
    }

    @Override
    public void onHandleUI(AccessoryOpenBean params) {

    }

}
