/*
 * Forwards one device control command to the bound service through sendCommand, with the JSON
 * text, message type, device id, source and the caller's callback. Both failure paths, a refused
 * bind and a service gone by the time runRemote runs, report to the caller through notifyFailed
 * with code -10000.
 */
package central.control;

import localcontrol.ILCCallback;

public class ControlDeviceTask extends CentralCore.ServiceTask {
    public final CentralCore core;
    public final String json;
    public final int type;
    public final String deviceId;
    public final int source;
    public final ILCCallback callback;

    public ControlDeviceTask(CentralCore core,
                             String json,
                             int type,
                             String deviceId,
                             int source,
                             ILCCallback callback) {
        core.super();
        this.core = core;
        this.json = json;
        this.type = type;
        this.deviceId = deviceId;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onBindFailed() {
        CentralCore.notifyFailedOn(core, callback);
    }

    @Override
    public void runRemote() throws Exception {
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).sendCommand(json, type, deviceId, source, callback);
        } else {
            CentralCore.notifyFailedOn(core, callback);
        }
    }
}
