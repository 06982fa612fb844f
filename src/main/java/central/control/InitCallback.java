/*
 * Handles the reply to InitTask's connect call. On success it hands the service CentralCore's
 * three callbacks: the device callback through registerCallback, the scene callback through
 * unregisterCallback (which LocalControlStub passes to CentralManager.registerSessionListener),
 * and the common callback through subscribe. A status reply is only logged, and then no callback
 * is registered.
 */
package central.control;

import android.os.RemoteException;

import localcontrol.ILCCallback;
import logging.LogCategory;
import logging.Logger2;

/**
     * 在真正接通通信器的情况下，
     * 告知监听对象
     */
    public class InitCallback extends ILCCallback.Stub {
        public final InitTask task;

        public InitCallback(InitTask task) {
            this.task = task;
        }

        @Override
        public void onStatus(int code, String msg) throws RemoteException {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "init fail: ");
        }

        @Override
        public void onMessage(String msg) throws RemoteException {
            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Core", "init suc: ");
            if (CentralCore.getService(task.core) != null) {
                CentralCore.getService(task.core).registerCallback(CentralCore.getDeviceCallback(task.core));
                CentralCore.getService(task.core).unregisterCallback(CentralCore.getSceneCallback(task.core));
                CentralCore.getService(task.core).subscribe(CentralCore.getCommonCallback(task.core));
            }
        }
    }
