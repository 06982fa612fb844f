/*
 * Runs a scene through the bound service. runRemote passes the scene id and the caller's callback
 * to queryStatus, which in LocalControlStub calls CentralManager.sendMessage. A refused bind or a
 * missing service reports failure through notifyFailed.
 */
package central.control;

import localcontrol.ILCCallback;

public class ExecSceneTask extends CentralCore.ServiceTask {
    public final CentralCore core;
    public final String sceneId;
    public final ILCCallback callback;

    public ExecSceneTask(CentralCore core,
                         String sceneId,
                         ILCCallback callback) {
        core.super();
        this.core = core;
        this.sceneId = sceneId;
        this.callback = callback;
    }

    @Override
    public void onBindFailed() {
        CentralCore.notifyFailedOn(core, callback);
    }

    @Override
    public void runRemote() throws Exception {
        if (CentralCore.getService(core) != null) {
            CentralCore.getService(core).queryStatus(sceneId, callback);
        } else {
            CentralCore.notifyFailedOn(core, callback);
        }
    }
}
