/*
 * Keeps four creator maps keyed by accessory type, one for each kind of close-flow task: condition
 * check, close find, close offline find and on-close-success executor. Each task subclass is built
 * from the close bean alone. The static initializer registers all four creators for a type in a
 * single register call, so every registered type can produce every kind of task. Seven types are
 * registered, and the watch and band types share one set of four task classes. Each public create
 * method reads the bean's accessory type, looks it up in the matching map and calls the stored
 * constructor with the bean. An unregistered type throws IllegalArgumentException naming the task
 * kind. Unlike the mission creators, these creators take no listener.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory;

import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryType;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACloseAccessoryOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.apple_airpods.AirpodsOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.child_watch.ChildWatchOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone.EarphoneOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.iot_device.IotDeviceOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_lry_watch.LryWatchOnCloseSuccessExecutorTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagCheckCloseConditionTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagCloseFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagCloseOfflineFindTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.mi_tag.MiTagOnCloseSuccessExecutorTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 找配件设备 关闭请求任务流程生产器
 *
 * @Package: com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.factory
 */
public class CloseTaskFactory {

    /**
     * Values are constructor references that take only the bean. All four maps are written only
     * from the static initializer through register and are read-only after class loading.
     */
    private static final Map<AccessoryType, TaskCreator<AccessoryCloseBean, ACheckAccessoryCloseConditionTask>> checkConditionTaskCreators = new HashMap<>();
    /**
     * Shares its key set with the other three maps, because register fills all four in one step.
     */
    private static final Map<AccessoryType, TaskCreator<AccessoryCloseBean, ACloseAccessoryFindTask>> closeFindTaskCreators = new HashMap<>();
    /**
     * Looked up only by createCloseOfflineFindTask. It has the same keys as the other maps, so the
     * lookup succeeds for exactly the types the other create methods accept.
     */
    private static final Map<AccessoryType, TaskCreator<AccessoryCloseBean, ACloseAccessoryOfflineFindTask>> closeOfflineFindTaskCreators = new HashMap<>();
    /**
     * Looked up only by createOnCloseSuccessExecutorTask. Its entries are written in the same
     * register call as the other three maps.
     */
    private static final Map<AccessoryType, TaskCreator<AccessoryCloseBean, AOnCloseSuccessExecutorTask>> onCloseSuccessExecutorTaskCreators = new HashMap<>();

    // 类加载时自动注册所有设备类型
    static {
        register(AccessoryType.EARPHONE,
                EarphoneCheckCloseConditionTask::new,
                EarphoneCloseFindTask::new,
                EarphoneCloseOfflineFindTask::new,
                EarphoneOnCloseSuccessExecutorTask::new);
        register(AccessoryType.MI_TAG,
                MiTagCheckCloseConditionTask::new,
                MiTagCloseFindTask::new,
                MiTagCloseOfflineFindTask::new,
                MiTagOnCloseSuccessExecutorTask::new);
        // MI_LYR_WATCH and MI_LYR_BAND both map to these four constructors, so a bean of either
        // type gets the same task classes. The concrete classes can tell the two apart only
        // through the bean they receive.
        registerForTypes(
                LryWatchCheckCloseConditionTask::new,
                LryWatchCloseFindTask::new,
                LryWatchCloseOfflineFindTask::new,
                LryWatchOnCloseSuccessExecutorTask::new,
                AccessoryType.MI_LYR_WATCH, AccessoryType.MI_LYR_BAND);
        register(AccessoryType.APPLE_AIRPODS,
                AirpodsCheckCloseConditionTask::new,
                AirpodsCloseFindTask::new,
                AirpodsCloseOfflineFindTask::new,
                AirpodsOnCloseSuccessExecutorTask::new);
        register(AccessoryType.CHILD_WATCH,
                ChildWatchCheckCloseConditionTask::new,
                ChildWatchCloseFindTask::new,
                ChildWatchCloseOfflineFindTask::new,
                ChildWatchOnCloseSuccessExecutorTask::new);
        register(AccessoryType.IOT_DEVICE,
                IotDeviceCheckCloseConditionTask::new,
                IotDeviceCloseFindTask::new,
                IotDeviceCloseOfflineFindTask::new,
                IotDeviceOnCloseSuccessExecutorTask::new);
    }

    /**
     * 创建关闭配件设备功能前提条件检查任务
     *
     * @return: com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.ACheckAccessoryCloseConditionTask
     */
    public static ACheckAccessoryCloseConditionTask createCheckConditionTask(AccessoryCloseBean accessoryCloseBean) {
        // A null bean throws NullPointerException at this call. A null accessory type returns no
        // creator, since no null key is stored, and ends at the IllegalArgumentException below
        // with "null" in its text.
        TaskCreator<AccessoryCloseBean, ACheckAccessoryCloseConditionTask> creator =
                checkConditionTaskCreators.get(accessoryCloseBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for CheckConditionTask: " + accessoryCloseBean.getAccessoryType());
        }
        // The constructor runs on every call, so each caller gets its own task instance, built
        // around the bean passed in.
        return creator.create(accessoryCloseBean);
    }

    /**
     * Same lookup-then-construct steps as createCheckConditionTask, but against
     * closeFindTaskCreators. For example, a bean of type EARPHONE yields a new
     * EarphoneCloseFindTask.
     */
    public static ACloseAccessoryFindTask createCloseFindTask(AccessoryCloseBean accessoryCloseBean) {
        TaskCreator<AccessoryCloseBean, ACloseAccessoryFindTask> creator =
                closeFindTaskCreators.get(accessoryCloseBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for CloseFindTask: " + accessoryCloseBean.getAccessoryType());
        }
        return creator.create(accessoryCloseBean);
    }

    /**
     * Reads closeOfflineFindTaskCreators. A type that passes createCloseFindTask also passes here,
     * because both maps are filled by the same register call.
     */
    public static ACloseAccessoryOfflineFindTask createCloseOfflineFindTask(AccessoryCloseBean accessoryCloseBean) {
        TaskCreator<AccessoryCloseBean, ACloseAccessoryOfflineFindTask> creator =
                closeOfflineFindTaskCreators.get(accessoryCloseBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for CloseOfflineFindTask: " + accessoryCloseBean.getAccessoryType());
        }
        return creator.create(accessoryCloseBean);
    }

    /**
     * Builds the task tied to a successful close from onCloseSuccessExecutorTaskCreators. The
     * error message names the task kind so a failure can be traced to this map.
     */
    public static AOnCloseSuccessExecutorTask createOnCloseSuccessExecutorTask(AccessoryCloseBean accessoryCloseBean) {
        TaskCreator<AccessoryCloseBean, AOnCloseSuccessExecutorTask> creator =
                onCloseSuccessExecutorTaskCreators.get(accessoryCloseBean.getAccessoryType());
        if (creator == null) {
            throw new IllegalArgumentException("Unsupported accessory type for OnCloseSuccessExecutorTask: " + accessoryCloseBean.getAccessoryType());
        }
        return creator.create(accessoryCloseBean);
    }

    /**
     * Puts all four creators under one key together, which keeps the maps' key sets identical.
     * Registering a type again overwrites all four entries without any error.
     */
    private static void register(AccessoryType type,
                                 TaskCreator<AccessoryCloseBean, ACheckAccessoryCloseConditionTask> checkConditionTaskCreator,
                                 TaskCreator<AccessoryCloseBean, ACloseAccessoryFindTask> closeFindTaskCreator,
                                 TaskCreator<AccessoryCloseBean, ACloseAccessoryOfflineFindTask> closeOfflineFindTaskCreator,
                                 TaskCreator<AccessoryCloseBean, AOnCloseSuccessExecutorTask> onCloseSuccessExecutorTaskCreator) {
        checkConditionTaskCreators.put(type, checkConditionTaskCreator);
        closeFindTaskCreators.put(type, closeFindTaskCreator);
        closeOfflineFindTaskCreators.put(type, closeOfflineFindTaskCreator);
        onCloseSuccessExecutorTaskCreators.put(type, onCloseSuccessExecutorTaskCreator);
    }

    /**
     * Varargs are placed last so the creators come first and any number of types can follow. Each
     * listed type receives the same four constructor references, and an empty list registers
     * nothing.
     */
    private static void registerForTypes(TaskCreator<AccessoryCloseBean, ACheckAccessoryCloseConditionTask> checkConditionTaskCreator,
                                         TaskCreator<AccessoryCloseBean, ACloseAccessoryFindTask> closeFindTaskCreator,
                                         TaskCreator<AccessoryCloseBean, ACloseAccessoryOfflineFindTask> closeOfflineFindTaskCreator,
                                         TaskCreator<AccessoryCloseBean, AOnCloseSuccessExecutorTask> onCloseSuccessExecutorTaskCreator,
                                         AccessoryType... types) {
        for (AccessoryType type : types) {
            register(type, checkConditionTaskCreator, closeFindTaskCreator,
                    closeOfflineFindTaskCreator, onCloseSuccessExecutorTaskCreator);
        }
    }

    /**
     * Takes a single argument, so a constructor that accepts only the bean fits and can be passed
     * as SomeTask::new.
     */
    @FunctionalInterface
    public interface TaskCreator<P, T> {
        T create(P bean);
    }

}
