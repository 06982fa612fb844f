/*
 * Requests one property of a device from the bound service through requestData, passing sid, pid
 * and extra, which CentralCore.getProp fills from its messageType, id and sn. The reply, or a
 * notifyFailed failure, goes to the caller's callback.
 */
package central.control;

import localcontrol.ILCCallback;

public class GetPropTask extends CentralCore.ServiceTask {
    public final CentralCore core;
    public final String deviceId;
    public final int sid;
    public final int pid;
    public final int extra;
    public final ILCCallback callback;

    public GetPropTask(CentralCore core,
                       String deviceId,
                       int sid,
                       int pid,
                       int extra,
                       ILCCallback callback) {
        core.super();
        this.core = core;
        this.deviceId = deviceId;
        this.sid = sid;
        this.pid = pid;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void onBindFailed() {
        CentralCore.notifyFailedOn(core, callback);
    }

    @Override
    public void runRemote() throws Exception {
        // Checked again because the service may have disconnected after the task was scheduled;
        // the caller then gets the failure.
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).requestData(deviceId, sid, pid, extra, callback);
        } else {
            CentralCore.notifyFailedOn(core, callback);
        }
    }
}
