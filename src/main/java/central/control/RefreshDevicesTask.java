/*
 * Asks the service to refresh its device list: runRemote calls disconnect, which in
 * LocalControlStub calls CentralManager.refreshDeviceList. A refused bind tears the client down
 * with destroyService(false), which unbinds and resets state. A missing service is only logged.
 */
package central.control;

import logging.LogCategory;
import logging.Logger2;

public class RefreshDevicesTask extends CentralCore.ServiceTask {
    public final CentralCore core;

    public RefreshDevicesTask(CentralCore core) {
        core.super();
        this.core = core;
    }

    @Override
    public void onBindFailed() {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "dev bind fail");
        //刷新设备通知时bind失败，需要执行destroy
        core.destroyService(false);
    }

    @Override
    public void runRemote() throws Exception {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "refresh dev");
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).disconnect();
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "dev: service is null");
        }
    }
}
