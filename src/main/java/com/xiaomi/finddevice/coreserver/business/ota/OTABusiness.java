/*
 * Starts an OTA upgrade for a device by wrapping the context, a beacon-enable command and the
 * device in an OTAMission, then handing it to CoreServer to execute. The caller's listener is
 * passed into the mission. A single shared instance comes from a holder class.
 */
package com.xiaomi.finddevice.coreserver.business.ota;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.ota.bean.OTAParamBean;
import com.xiaomi.finddevice.coreserver.business.ota.mission.OTAMission;
import com.xiaomi.finddevice.protocol.FDevice;

import app.device.CommandBuilder;

/**
 * 蓝牙设备 OTA 升级业务类
 */
public class OTABusiness {

    public static final int OTA_ERROR_OPEN_MI_BEACON_CONNECT_FAILED = -1001;  //打开广播失败
    public static final int OTA_ERROR_OPEN_MI_BEACON_ERROR = -1002;  //打开广播失败

    public static final String TAG = "OTABusiness";

    public static OTABusiness getInstance() {
        return OTABusiness.InstanceHolder.getInstance();
    }

    /**
     * The command is built with arguments 0 and 60, and the trailing 0 is the last OTAParamBean
     * argument. executeMission is called at once, so nothing is awaited here.
     */
    public void startOTA(FDevice device, Context context, Mission.MissionStateListener missionStateListener) {
        // 启动
        OTAMission otaMission = new OTAMission(
                missionStateListener,
                new OTAParamBean(
                        context,
                        CommandBuilder.buildMiBeaconEnable((byte) 0, (short) 60),
                        device,
                        0)
        );
        CoreServer.getInstance().executeMission(otaMission);
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, and INSTANCE is
     * created at that point.
     */
    public static final class InstanceHolder {
        private static final OTABusiness INSTANCE = new OTABusiness();

        private InstanceHolder() {
        }

        public static OTABusiness getInstance() {
            return INSTANCE;
        }
    }
}
