/*
 * After an accessory is opened, calls onDeviceBound on BindBleConnStateManager with the fid from
 * the open's cloud response and true; the UI step does nothing.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;

import bind.ble.BindBleConnStateManager;

public class DeviceBindInterceptor implements OpenSuccessInterceptor {

    @Override
    public void onHandleData(AccessoryOpenBean params) {
        BindBleConnStateManager.getInstance().onDeviceBound(params.getOpenCloudResponse().fid, true);
    }

    @Override
    public void onHandleUI(AccessoryOpenBean params) {

    }

}
