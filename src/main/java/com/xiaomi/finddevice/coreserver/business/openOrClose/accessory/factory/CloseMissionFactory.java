/*
 * Maps each accessory type to two constructors: one builds a close-find mission and one builds a
 * close-offline-find mission. Callers get the right mission subclass from a bean's accessory type
 * without naming that subclass. The static initializer fills both maps together at class load
 * through register, so the two maps always hold the same seven type keys. Each public create
 * method looks up the bean's type in its own map and calls the stored constructor with the
 * listener and the bean. A type that was never registered makes the method throw
 * IllegalArgumentException instead of returning null.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.ACloseAccessoryOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods.CloseAirpodsFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods.CloseAirpodsOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch.CloseChildWatchFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch.CloseChildWatchOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone.CloseEarphoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone.CloseEarphoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device.CloseIotDeviceFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device.CloseIotDeviceOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch.CloseLryWatchFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch.CloseLryWatchOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag.CloseMiTagFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag.CloseMiTagOfflineFindMission;

import java.util.HashMap;
import java.util.Map;

/**
 * 关闭找配件设备的找设备流程和离线找设备流程生产器
 *
 * @Package: com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory
 */
public class CloseMissionFactory {

    /**
     * Keyed by accessory type, with constructor references that take (listener, bean) as values.
     * Only the static initializer writes to it, so it does not change after the class is loaded.
     */
    private static final Map<AccessoryType, MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryFindMission>> closeMissionCreators = new HashMap<>();
    /**
     * Holds the same keys as closeMissionCreators, because register always puts into both maps in
     * one call. A type found in one map is therefore found in the other.
     */
    private static final Map<AccessoryType, MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryOfflineFindMission>> closeOfflineMissionCreators = new HashMap<>();

    // 类加载时自动注册所有设备类型
    static {
        register(AccessoryType.EARPHONE, CloseEarphoneFindMission::new, CloseEarphoneOfflineFindMission::new);
        register(AccessoryType.MI_TAG, CloseMiTagFindMission::new, CloseMiTagOfflineFindMission::new);
        // The watch type and the band type share one pair of mission classes, so both keys point
        // to the same constructor references. Each create call still builds a separate instance.
        registerForTypes(CloseLryWatchFindMission::new, CloseLryWatchOfflineFindMission::new, AccessoryType.MI_LYR_WATCH, AccessoryType.MI_LYR_BAND);
        register(AccessoryType.APPLE_AIRPODS, CloseAirpodsFindMission::new, CloseAirpodsOfflineFindMission::new);
        register(AccessoryType.CHILD_WATCH, CloseChildWatchFindMission::new, CloseChildWatchOfflineFindMission::new);
        register(AccessoryType.IOT_DEVICE, CloseIotDeviceFindMission::new, CloseIotDeviceOfflineFindMission::new);
    }

    /**
     * Only the bean's accessory type decides which subclass is built. The listener is passed
     * unchanged to the chosen constructor.
     */
    public static ACloseAccessoryFindMission createAccessoryCloseFindMission(Mission.MissionStateListener listener,
                                                                             AccessoryCloseBean missionCreateBean) {
        // A null bean fails here with NullPointerException. A null accessory type misses the map,
        // since no null key is ever registered, and reaches the throw below with "null" in the
        // message.
        MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryFindMission> creator =
                closeMissionCreators.get(missionCreateBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for CloseFindMission: " + missionCreateBean.getAccessoryType());
        }
        // Invoking the constructor reference gives each caller a new mission, never a cached one.
        return creator.create(listener, missionCreateBean);
    }

    /**
     * Works like createAccessoryCloseFindMission but reads closeOfflineMissionCreators. For the
     * same bean, both methods either succeed or both throw, because the two maps share keys.
     */
    public static ACloseAccessoryOfflineFindMission createAccessoryCloseOfflineFindMission(Mission.MissionStateListener listener,
                                                                                           AccessoryCloseBean missionCreateBean) {
        MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryOfflineFindMission> creator =
                closeOfflineMissionCreators.get(missionCreateBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for CloseOfflineFindMission: " + missionCreateBean.getAccessoryType());
        }
        return creator.create(listener, missionCreateBean);
    }

    /**
     * Registering a type a second time replaces both of its creators without any error, because
     * HashMap.put overwrites the existing entry.
     */
    private static void register(AccessoryType type,
                                 MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryFindMission> closeMissionCreator,
                                 MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryOfflineFindMission> closeOfflineMissionCreator) {
        closeMissionCreators.put(type, closeMissionCreator);
        closeOfflineMissionCreators.put(type, closeOfflineMissionCreator);
    }

    /**
     * Registers one creator pair under every listed type; for example, MI_LYR_WATCH and
     * MI_LYR_BAND each receive the same two constructors. An empty type list registers nothing.
     */
    private static void registerForTypes(MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryFindMission> closeMissionCreator,
                                         MissionCreator<Mission.MissionStateListener, AccessoryCloseBean, ACloseAccessoryOfflineFindMission> closeOfflineMissionCreator,
                                         AccessoryType... types) {
        for (AccessoryType type : types) {
            register(type, closeMissionCreator, closeOfflineMissionCreator);
        }
    }

    /**
     * Matches a two-argument constructor, which is why the static initializer can pass
     * SomeMission::new directly as a creator.
     */
    @FunctionalInterface
    public interface MissionCreator<P1, P2, T> {
        T create(P1 listener, P2 bean);
    }

}
