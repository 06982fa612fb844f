/*
 * Sends a home change to the service. runRemote passes homeId to the service's removeDevice, which
 * in LocalControlStub calls CentralManager.changeHome. A refused bind or a missing service is only
 * logged, so the change is dropped.
 */
package central.control;

import logging.LogCategory;
import logging.Logger2;

public class ChangeHomeTask extends CentralCore.ServiceTask {
    public final String homeId;
    public final CentralCore core;

    public ChangeHomeTask(CentralCore core, String homeId) {
        core.super();
        this.core = core;
        this.homeId = homeId;
    }

    @Override
    public void onBindFailed() {
        Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "changeHomeId onBindFailed");
    }

    @Override
    public void runRemote() throws Exception {
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).removeDevice(homeId);
        } else {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "changeHomeId service is null");
        }
    }
}
