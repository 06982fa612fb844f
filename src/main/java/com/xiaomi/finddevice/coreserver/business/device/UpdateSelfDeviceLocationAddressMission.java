/*
 * One-step mission that turns a LocationResult into address strings through the cloud API. Its
 * only task runs the lookup and finishes with the returned list, or with null when the call
 * throws. A listener therefore spots failure by a null result.
 */
package com.xiaomi.finddevice.coreserver.business.device;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import java.util.List;

import account.auth.CloudApi;

import app.proxy.Logger;

public class UpdateSelfDeviceLocationAddressMission extends Mission {
    /**
     * Fix handed to the first task when the mission starts.
     */
    LocationResult locations;

    public UpdateSelfDeviceLocationAddressMission(LocationResult locs, MissionStateListener missionStateListener) {
        super(missionStateListener);
        locations = locs;
    }

    @Override
    public Task createFirstTask() {
        return new UpdateSelfDeviceLocationAddressTask(locations);
    }

    @Override
    public Task getNextTask(Task task, Object o) {
        // No follow-up task, so the mission ends after the lookup.
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task task, ErrorEvent errorEvent) {
        return null;
    }


    public static class UpdateSelfDeviceLocationAddressTask extends Task {

        /**
         * Public so the state listener can read back the looked-up location after the task
         * finishes.
         */
        public LocationResult locations;

        public UpdateSelfDeviceLocationAddressTask(LocationResult loc) {
            super(loc);
            locations = loc;
        }

        @Override
        public void run(Object o) {
            // A client is created for each run and released in finally, on success or failure.
            CloudApi api = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            try {
                List<String> strings = api.getAddressByLocation(locations);
                super.doFinish(strings);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
                super.doFinish(null);
            } finally {
                api.release();
            }
        }
    }
}
