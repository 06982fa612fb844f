/*
 * Process-wide singleton that queues history-location missions on CoreServer and acts as their
 * state listener. When a HistoryLocationListMission finishes or fails, it relays the list or null
 * to whichever ResultListener was stored last. Removal missions are queued too, but their outcomes
 * match no listener. The select and show listeners are only stored here, for other code to fetch
 * through the getters.
 */
package com.xiaomi.finddevice.coreserver.business.historylocation;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

public class HistoryLocationBusiness implements Business, Mission.MissionStateListener {

    /**
     * Set and read only through the accessors; this class never invokes it.
     */
    DeviceHistorySelectListener deviceHistorySelectListener;

    ResultListener resultListener;

    ShowDeviceHistoryListener showDeviceHistoryListener;

    private HistoryLocationBusiness() {

    }

    /**
     * The listener is stored before the mission is queued. A new request replaces the previous
     * listener, so only the latest caller gets a result.
     */
    private void getDeviceHistoryLocationList(FDevice fDevice, ResultListener listener,
                                              String coorType) {
        resultListener = listener;
        Mission mission = new HistoryLocationListMission(this, fDevice, coorType);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Public entry point; always requests "original" coordinates.
     */
    public void getDeviceHistoryLocationList(FDevice fDevice, ResultListener listener) {
        getDeviceHistoryLocationList(fDevice, listener, "original");
    }

    public static HistoryLocationBusiness getInstance() {
        return Holder.getInstance8();
    }

    public DeviceHistorySelectListener getDeviceHistorySelectListener() {
        return deviceHistorySelectListener;
    }

    public ShowDeviceHistoryListener getShowDeviceHistoryListener() {
        return showDeviceHistoryListener;
    }

    @Override
    public void onMissionError(Mission mission, Task task, ErrorEvent error) {
        // A history-list mission error is reported as a null list, so listeners must handle null.
        if (mission instanceof HistoryLocationListMission && resultListener != null) {
            resultListener.onResult(null);
        }
    }

    @Override
    public void onMissionFinish(Mission mission, Task task, Object params) {
        if (mission instanceof HistoryLocationListMission) {
            if (resultListener != null) {
                // The cast is unchecked, so a list mission must finish with a List of
                // HistoryLocationInfo.
                resultListener.onResult((List<HistoryLocationInfo>) params);
            }
        }
    }

    /**
     * Finish or error callbacks for this mission reach this class but notify no listener, because
     * only list missions are matched.
     */
    public void removeAllHistoryLocation(FDevice fDevice) {
        Mission mission = new RemoveHistoryLocationListMission(this, fDevice);
        CoreServer.getInstance().executeMission(mission);
    }

    public void setDeviceHistorySelectListener(DeviceHistorySelectListener deviceHistorySelectListener) {
        this.deviceHistorySelectListener = deviceHistorySelectListener;
    }

    public void setShowDeviceHistoryListener(ShowDeviceHistoryListener showDeviceHistoryListener) {
        this.showDeviceHistoryListener = showDeviceHistoryListener;
    }

    /**
     * 静态内部类，在外部类第一次加载时不会导致内部类的加载和初始化
     */
    public static class Holder {
        /**
         * Created when Holder is first initialised on the first getInstance call; JVM class
         * initialisation makes this happen once even with concurrent callers.
         */
        private static final HistoryLocationBusiness INSTANCE = new HistoryLocationBusiness();

        private Holder() {

        }

        public static HistoryLocationBusiness getInstance8() {
            return INSTANCE;
        }
    }

    public interface DeviceHistorySelectListener {
        void onSelect(int position);
    }

    /**
     * Receives null when the list mission fails, and a list otherwise.
     */
    public interface ResultListener {
        void onResult(List<HistoryLocationInfo> historyLocationInfoList);
    }

    public interface ShowDeviceHistoryListener {
        void onShow(FDevice fDevice, List<HistoryLocationInfo> historyLocationInfoList);
    }
}
