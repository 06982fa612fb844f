/*
 * After an accessory is opened, hands CoreServer a SingleTaskMission labelled updateEid that wraps
 * an InerstEidTask built from the full current device list. The UI step does nothing.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.interceptor;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.eid.EidInitMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.singlemission.SingleTaskMission;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

public class EidReportInterceptor implements OpenSuccessInterceptor {
    
    @Override
    public void onHandleData(AccessoryOpenBean params) {
        // The list is read at the moment of the call, so a device not yet in it is left out of
        // this update.
        List<FDevice> fDevices = DeviceListBusiness.getInstance().getDeviceList();
        SingleTaskMission m = new SingleTaskMission(new EidInitMission.InerstEidTask(fDevices),
                null, "updateEid");
        CoreServer.getInstance().executeMission(m);
    }

    @Override
    public void onHandleUI(AccessoryOpenBean params) {

    }

}
