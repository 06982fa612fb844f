/*
 * Asks the service to refresh through its reset method, which in LocalControlStub calls
 * CentralManager.refreshDeviceList. If binding fails, the core unbinds and resets; a missing
 * service is only logged.
 */
package central.control;

import logging.LogCategory;
import logging.Logger2;

public class RequestScenesTask extends CentralCore.ServiceTask {
    public final CentralCore core;

    public RequestScenesTask(CentralCore core) {
        core.super();
        this.core = core;
    }

    @Override
    public void onBindFailed() {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "sce onBindFailed: ");
        //刷新场景时bind失败，需要执行destroy
        core.destroyService(false);
    }

    @Override
    public void runRemote() throws Exception {
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).reset();
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "sce: service is null");
        }
    }
}
