/*
 * Maps each accessory type to two mission constructors, one for the online open-find mission and
 * one for the offline one, and fills both maps once in the static initializer. The two public
 * create methods read the bean's accessory type, look it up in the matching map and call the
 * stored constructor with the listener and the bean. A type with no entry makes them throw
 * IllegalArgumentException. Entries are written only through register, which fills both maps with
 * the same key, so each registered type has both an online and an offline creator.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory;

import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.AOpenAccessoryOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods.OpenAirpodsFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.apple_airpods.OpenAirpodsOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch.OpenChildWatchFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.child_watch.OpenChildWatchOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone.OpenEarphoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.eraphone.OpenEarphoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device.OpenIotDeviceFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.iot_device.OpenIotDeviceOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch.OpenLryWatchFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_lry_watch.OpenLryWatchOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag.OpenMiTagFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.mission.mi_tag.OpenMiTagOfflineFindMission;

import java.util.HashMap;
import java.util.Map;

public class OpenMissionFactory {

    /**
     * Online creators keyed by accessory type. They are written only during class initialization,
     * through register, and are only read after that.
     */
    private static final Map<AccessoryType, MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryFindMission>> openMissionCreators = new HashMap<>();
    /**
     * Offline counterpart of openMissionCreators, kept in step with it by register.
     */
    private static final Map<AccessoryType, MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryOfflineFindMission>> openOfflineMissionCreators = new HashMap<>();

    static {
        // 统一注册映射关系
        register(AccessoryType.EARPHONE, OpenEarphoneFindMission::new, OpenEarphoneOfflineFindMission::new);
        register(AccessoryType.MI_TAG, OpenMiTagFindMission::new, OpenMiTagOfflineFindMission::new);
        // The watch and band types share one pair of constructors, so both get the same mission
        // classes.
        registerForTypes(OpenLryWatchFindMission::new, OpenLryWatchOfflineFindMission::new, AccessoryType.MI_LYR_WATCH, AccessoryType.MI_LYR_BAND);
        register(AccessoryType.APPLE_AIRPODS, OpenAirpodsFindMission::new, OpenAirpodsOfflineFindMission::new);
        register(AccessoryType.CHILD_WATCH, OpenChildWatchFindMission::new, OpenChildWatchOfflineFindMission::new);
        register(AccessoryType.IOT_DEVICE, OpenIotDeviceFindMission::new, OpenIotDeviceOfflineFindMission::new);
    }

    /**
     * 创建在线 OpenFindMission
     */
    public static AOpenAccessoryFindMission createAccessoryOpenFindMission(
            Mission.MissionStateListener listener, AccessoryOpenBean openBean) {
        // Returns null for any type not registered above, including a null accessory type, because
        // no null key is ever stored.
        MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryFindMission> factory =
                openMissionCreators.get(openBean.getAccessoryType());
        // Fails fast here instead of letting a null creator cause a NullPointerException on the
        // create call.
        if (factory == null) {
            throw new IllegalArgumentException("Unsupported accessory type for OpenFindMission: "
                    + openBean.getAccessoryType());
        }
        // Each call runs the constructor reference, so every request gets a new mission object.
        return factory.create(listener, openBean);
    }

    /**
     * 创建离线 OpenFindMission
     */
    public static AOpenAccessoryOfflineFindMission createAccessoryOpenOfflineFindMission(
            Mission.MissionStateListener listener, AccessoryOpenBean openBean) {
        // Same lookup as the online path, but against the offline map.
        MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryOfflineFindMission> offlineFactory =
                openOfflineMissionCreators.get(openBean.getAccessoryType());
        if (offlineFactory == null) {
            throw new IllegalArgumentException("Unsupported accessory type for OpenOfflineFindMission: "
                    + openBean.getAccessoryType());
        }
        // For example, an EARPHONE bean reaches OpenEarphoneOfflineFindMission's constructor with
        // this listener and bean.
        return offlineFactory.create(listener, openBean);
    }

    // 注册映射的辅助方法
    private static void register(
            AccessoryType type,
            MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryFindMission> openCreator,
            MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryOfflineFindMission> offlineCreator) {
        // HashMap.put replaces an existing entry, so registering a type a second time overwrites
        // both of its earlier creators.
        openMissionCreators.put(type, openCreator);
        openOfflineMissionCreators.put(type, offlineCreator);
    }

    // 表示注册多个类型的辅助方法
    private static void registerForTypes(
            MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryFindMission> openCreator,
            MissionCreator<Mission.MissionStateListener, AccessoryOpenBean, AOpenAccessoryOfflineFindMission> offlineCreator,
            AccessoryType... types) {
        // With no types given, the loop registers nothing; each listed type gets the same two
        // creator instances.
        for (AccessoryType type : types) {
            register(type, openCreator, offlineCreator);
        }
    }

    // 定义一个通用的函数式接口
    @FunctionalInterface
    public interface MissionCreator<P1, P2, T> {
        /**
         * Constructor references such as OpenMiTagFindMission::new fit this method because those
         * constructors take the listener and the bean in this order.
         */
        T create(P1 listener, P2 bean);
    }
}
