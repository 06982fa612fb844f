/*
 * Singleton whose only action submits an EidInitMission with a null state listener to the core
 * server, so no completion or error callback reaches this class; the setup itself happens in
 * EidManager.init through that mission's task.
 */
package com.xiaomi.finddevice.coreserver.business.eid;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.Mission;

public class EidBusiness {

    private EidBusiness() {
    }

    public static EidBusiness getInstance() {
        return Holder.getInstance();
    }

    public void initEidFromCache() {
        Mission mission = new EidInitMission(null);
        CoreServer.getInstance().executeMission(mission);

    }


    public static class Holder {
        private final static EidBusiness INSTANCE = new EidBusiness();

        private Holder() {
        }

        public static EidBusiness getInstance() {
            return INSTANCE;
        }
    }

}
