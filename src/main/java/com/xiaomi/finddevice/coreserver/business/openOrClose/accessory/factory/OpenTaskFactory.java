/*
 * Builds the task objects for the accessory open flow. For an AccessoryOpenBean it reads the
 * accessory type and looks up a creator for the requested task kind in one of five maps keyed by
 * AccessoryType. The five kinds are condition check, info fetch, find, offline find and success
 * follow-up. The static initializer fills the maps once, either through register for a single type
 * or through registerForTypes for several types that share one set of constructors. Each create
 * method then does one map lookup and passes the caller's bean to the creator, or throws
 * IllegalArgumentException if the type has no creator.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AGetAccessoryInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsOpenOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchOpenOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneOpenOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceOpenOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchOpenOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagCheckOpenConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagGetInfoTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagOnOpenSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagOpenFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagOpenOfflineFindTask;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and the class is used only through its static create methods, which read
 * maps filled during class initialization.
 */
public class OpenTaskFactory {

    /**
     * Being functional lets constructor references such as EarphoneGetInfoTask::new serve as
     * creators. P is the input bean and T is the task base type produced.
     */
    @FunctionalInterface
    public interface TaskCreator<P, T> {
        /**
         * Runs once per factory request with the caller's bean. Every creator registered here is a
         * constructor reference, so each request builds a new task object.
         */
        T create(P params);
    }

    /**
     * These fields are declared above the static block, so Java's textual initialization order
     * creates the maps before register writes into them. If the block were moved above them,
     * register would hit null maps. In the shown code only class initialization writes these maps.
     */
    private static final Map<AccessoryType, TaskCreator<AccessoryOpenBean, ACheckAccessoryOpenConditionTask>> checkConditionTaskCreators = new HashMap<>();
    private static final Map<AccessoryType, TaskCreator<AccessoryOpenBean, AGetAccessoryInfoTask>> getInfoTaskCreators = new HashMap<>();
    private static final Map<AccessoryType, TaskCreator<AccessoryOpenBean, AOpenAccessoryFindTask>> openFindTaskCreators = new HashMap<>();
    private static final Map<AccessoryType, TaskCreator<AccessoryOpenBean, AOpenAccessoryOfflineFindTask>> openOfflineFindTaskCreators = new HashMap<>();
    private static final Map<AccessoryType, TaskCreator<AccessoryOpenBean, AOnOpenSuccessExecutorTask>> onOpenSuccessExecutorTaskCreators = new HashMap<>();

    /**
     * Example: a bean whose type is MI_TAG resolves to MiTagCheckOpenConditionTask::new, so the
     * method returns new MiTagCheckOpenConditionTask(params).
     */
    public static ACheckAccessoryOpenConditionTask createAccessoryCheckOpenConditionTask(AccessoryOpenBean params) {
        // A null bean throws NullPointerException here, before any lookup happens.
        AccessoryType type = params.getAccessoryType();
        // A null type is not rejected up front. HashMap.get accepts a null key and returns null
        // because no null key is registered, so the call reaches the exception below with a
        // message ending in null.
        TaskCreator<AccessoryOpenBean, ACheckAccessoryOpenConditionTask> creator = checkConditionTaskCreators.get(type);
        if (creator != null) {
            return creator.create(params);
        }
        // Types without a creator throw instead of returning null, so callers never receive a
        // missing task silently.
        throw new IllegalArgumentException("Unsupported accessory type for CheckConditionTask: " + type);
    }
    /**
     * Uses the same lookup-then-create shape as the condition check, against getInfoTaskCreators.
     */
    public static AGetAccessoryInfoTask createAccessoryGetInfoTask(AccessoryOpenBean params) {
        AccessoryType type = params.getAccessoryType();
        TaskCreator<AccessoryOpenBean, AGetAccessoryInfoTask> creator = getInfoTaskCreators.get(type);
        if (creator != null) {
            return creator.create(params);
        }
        throw new IllegalArgumentException("Unsupported accessory type for GetInfoTask: " + type);
    }

    /**
     * Reads onOpenSuccessExecutorTaskCreators. For MI_LYR_BAND it returns a
     * LryWatchOnOpenSuccessExecutorTask, because that type shares the watch registration.
     */
    public static AOnOpenSuccessExecutorTask createAccessoryOnSuccessExecutorTask(AccessoryOpenBean params) {
        AccessoryType type = params.getAccessoryType();
        TaskCreator<AccessoryOpenBean, AOnOpenSuccessExecutorTask> creator = onOpenSuccessExecutorTaskCreators.get(type);
        if (creator != null) {
            return creator.create(params);
        }
        throw new IllegalArgumentException("Unsupported accessory type for OnSuccessExecutorTask: " + type);
    }

    /**
     * Example: APPLE_AIRPODS yields an AirpodsOpenFindTask built from the bean.
     */
    public static AOpenAccessoryFindTask createAccessoryOpenFindTask(AccessoryOpenBean params) {
        AccessoryType type = params.getAccessoryType();
        TaskCreator<AccessoryOpenBean, AOpenAccessoryFindTask> creator = openFindTaskCreators.get(type);
        if (creator != null) {
            return creator.create(params);
        }
        throw new IllegalArgumentException("Unsupported accessory type for OpenFindTask: " + type);
    }

    /**
     * IOT_DEVICE yields an IotDeviceOpenOfflineFindTask. Any type outside the seven registered
     * ones falls through to the exception.
     */
    public static AOpenAccessoryOfflineFindTask createAccessoryOpenOfflineFindTask(AccessoryOpenBean params) {
        AccessoryType type = params.getAccessoryType();
        TaskCreator<AccessoryOpenBean, AOpenAccessoryOfflineFindTask> creator = openOfflineFindTaskCreators.get(type);
        if (creator != null) {
            return creator.create(params);
        }
        throw new IllegalArgumentException("Unsupported accessory type for OpenOfflineFindTask: " + type);
    }

    static {
        // 注册 EARPHONE
        register(AccessoryType.EARPHONE,
                EarphoneCheckOpenConditionTask::new,
                EarphoneGetInfoTask::new,
                EarphoneOpenFindTask::new,
                EarphoneOpenOfflineFindTask::new,
                EarphoneOnOpenSuccessExecutorTask::new);
        // 注册 MI_TAG
        register(AccessoryType.MI_TAG,
                MiTagCheckOpenConditionTask::new,
                MiTagGetInfoTask::new,
                MiTagOpenFindTask::new,
                MiTagOpenOfflineFindTask::new,
                MiTagOnOpenSuccessExecutorTask::new);
        // 注册 MI_LYR_WATCH 和 MI_LYR_BAND（复用相同的实现）
        registerForTypes(
                LryWatchCheckOpenConditionTask::new,
                LryWatchGetInfoTask::new,
                LryWatchOpenFindTask::new,
                LryWatchOpenOfflineFindTask::new,
                LryWatchOnOpenSuccessExecutorTask::new,
                AccessoryType.MI_LYR_WATCH, AccessoryType.MI_LYR_BAND
        );

        // 注册 APPLE_AIRPODS
        register(AccessoryType.APPLE_AIRPODS,
                AirpodsCheckOpenConditionTask::new,
                AirpodsGetInfoTask::new,
                AirpodsOpenFindTask::new,
                AirpodsOpenOfflineFindTask::new,
                AirpodsOnOpenSuccessExecutorTask::new);

        // 注册 CHILD_WATCH
        register(AccessoryType.CHILD_WATCH,
                ChildWatchCheckOpenConditionTask::new,
                ChildWatchGetInfoTask::new,
                ChildWatchOpenFindTask::new,
                ChildWatchOpenOfflineFindTask::new,
                ChildWatchOnOpenSuccessExecutorTask::new);
        // 注册 IOT Device
        register(AccessoryType.IOT_DEVICE,
                IotDeviceCheckOpenConditionTask::new,
                IotDeviceGetInfoTask::new,
                IotDeviceOpenFindTask::new,
                IotDeviceOpenOfflineFindTask::new,
                IotDeviceOnOpenSuccessExecutorTask::new);
    }

    // 辅助方法：注册单个type
    private static void register(AccessoryType type,
                                 TaskCreator<AccessoryOpenBean, ACheckAccessoryOpenConditionTask> checkConditionTaskCreator,
                                 TaskCreator<AccessoryOpenBean, AGetAccessoryInfoTask> getInfoTaskCreator,
                                 TaskCreator<AccessoryOpenBean, AOpenAccessoryFindTask> openFindTaskCreator,
                                 TaskCreator<AccessoryOpenBean, AOpenAccessoryOfflineFindTask> openOfflineFindTaskCreator,
                                 TaskCreator<AccessoryOpenBean, AOnOpenSuccessExecutorTask> onSuccessExecutorTaskCreator) {
        // All five puts run on every call, so the five maps hold the same keys. A type supported
        // by one create method is therefore supported by all five. A second register for the same
        // type would replace its earlier creators, because HashMap.put overwrites.
        checkConditionTaskCreators.put(type, checkConditionTaskCreator);
        getInfoTaskCreators.put(type, getInfoTaskCreator);
        openFindTaskCreators.put(type, openFindTaskCreator);
        openOfflineFindTaskCreators.put(type, openOfflineFindTaskCreator);
        onOpenSuccessExecutorTaskCreators.put(type, onSuccessExecutorTaskCreator);
    }

    // 辅助方法：注册一个任务给多个type
    private static void registerForTypes(
            TaskCreator<AccessoryOpenBean, ACheckAccessoryOpenConditionTask> checkConditionTaskCreator,
            TaskCreator<AccessoryOpenBean, AGetAccessoryInfoTask> getInfoTaskCreator,
            TaskCreator<AccessoryOpenBean, AOpenAccessoryFindTask> openFindTaskCreator,
            TaskCreator<AccessoryOpenBean, AOpenAccessoryOfflineFindTask> openOfflineFindTaskCreator,
            TaskCreator<AccessoryOpenBean, AOnOpenSuccessExecutorTask> onSuccessExecutorTaskCreator,
            AccessoryType... types) {
        // Iterates over the varargs types, and if none are passed nothing is registered.
        // MI_LYR_WATCH and MI_LYR_BAND both pass through here, so both map to the same five
        // constructor references.
        for (AccessoryType type : types) {
            // Delegates to register so that the rule of filling all five maps per type lives in
            // one place.
            register(type, checkConditionTaskCreator, getInfoTaskCreator, openFindTaskCreator, openOfflineFindTaskCreator, onSuccessExecutorTaskCreator);
        }
    }

}
