/*
 * Asks FindDeviceStatusManagerInternal to send a noise or stop-noise command to another device, as
 * a single-task mission. The task constructor maps isNoise once to a FindDeviceEnums.CommandType.
 * On success the task finishes with the msgId from the response's data object; otherwise it
 * throws. A NetworkUnavailableException becomes NoiseBusiness.NetworkException, response code
 * 86412 becomes NoiseConflictException, and any other failure becomes a RuntimeException.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import net.dalvebex.NetworkPolicy;

import org.json.JSONObject;

import app.bluetooth.FindDeviceEnums;

import app.proxy.Logger;

public class DoRemotePhoneMission extends Mission {
    Context context;

    boolean isNoise;
    FDevice device;

    public DoRemotePhoneMission(MissionStateListener listener, Context context, boolean isNoise, FDevice device) {
        super(listener);
        this.context = context;
        this.isNoise = isNoise;
        this.device = device;
    }

    @Override
    public Task createFirstTask() {
        return new RemoteNoiseTask(null, context, isNoise, device);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }

    public static class RemoteNoiseTask extends Task {

        private final Context appContext;
        private final FDevice device;
        private final FindDeviceEnums.CommandType command;

        public RemoteNoiseTask(Object lastTaskResult, Context context, boolean isNoise, FDevice device) {
            super(lastTaskResult);
            this.appContext = context.getApplicationContext();
            this.device = device;
            this.command = isNoise ? FindDeviceEnums.CommandType.NOISE : FindDeviceEnums.CommandType.STOP_NOISE;
        }

        @Override
        public void run(Object defLastTaskResult) {
            FindDeviceStatusManagerInternal manager = FindDeviceStatusManagerInternal.get(appContext);
            String txId;
            try {
                JSONObject result = manager.sendCommandToOtherDevice(appContext, device, command);
                // A null response is turned into a RuntimeException, which the generic catch below
                // then wraps once more.
                if (result == null) {
                    Logger.error("error when noise remote device");
                    throw new RuntimeException();
                }
                if (result.getInt("code") == 86412) {
                    // The code is checked before data is read, so a conflict response never
                    // reaches the msgId lookup.
                    throw new NoiseBusiness.NoiseConflictException();
                }
                // A missing data object or msgId makes the JSON getters throw JSONException, which
                // ends up wrapped in a RuntimeException.
                txId = result.getJSONObject("data").getString("msgId");
            } catch (NetworkPolicy.NetworkUnavailableException e) {
                throw new NoiseBusiness.NetworkException();
            } catch (NoiseBusiness.NoiseConflictException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            doFinish(txId);
        }
    }
}
