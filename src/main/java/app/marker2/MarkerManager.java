/*
 * Keeps the single and group markers on a map in step with a list of map items, and turns clicks
 * and selection requests into marker state changes that a renderer draws. Two concurrent maps
 * keyed by marker name hold device markers and group markers; updateMarkers adds or updates
 * entries, removeStaleMarkers drops names missing from the latest list, and updateMarkerData runs
 * them in that order. Most per-marker work goes through runWithMarkerLock onto one worker thread,
 * each task holding a lock for its marker id, so callers return before the change is applied. A
 * separate handler thread runs performUpdate, and scheduleUpdate spaces those runs at least
 * DELAY_MS apart.
 */
package app.marker2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.xiaomi.finddevice.ui.map.MapConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantLock;

import app.proxy.Logger;

import map.GroupItem;
import map.MapItem;

import map.marker.BaseMarker;
import map.marker.MarkerGroup;

import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

import app.map.marker3.MarkerRenderer;

/**
 * 地图 Marker 管理抽象类。
 * 每个 Marker 的操作都在线程池中按 Marker ID 加锁执行。
 */
public abstract class MarkerManager<T> implements MarkerManager2<T>{
    /**
     * Read by deselectMarker for the scale distance and set to null by release, so nothing that
     * reads it should run after release.
     */
    public BaiduMap baiduMap;
    /**
     * Written under the item's name but looked up in updateMarkers by the data id, so the two must
     * agree for an existing group to be found instead of added again.
     */
    public final Map<String, MarkerGroup> groupMarkers;
    /**
     * Values are the wrappers returned by createMarkerWrapper, not the items passed in;
     * getSelectedMarker scans these values for the SELECTED state.
     */
    public final Map<String, BaseMarker> deviceMarkers;
    public final MarkerRenderer markerRenderer;
    public Context context;
    public int currentTab;
    /**
     * Set only by highlightMarker when a group is clicked, and cleared on device clicks, in
     * containsMarker, and in updateOverlays when nothing is selected.
     */
    public String selectedMarkerId;
    /**
     * One shared instance, so removeCallbacks in scheduleUpdate can cancel a pending run before
     * posting a new one.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            performUpdate();
        }
    };
    public abstract void performUpdate();

    /**
     * Starts far in the past, so on the first scheduleUpdate the elapsed time is well over
     * DELAY_MS and the update is posted at once.
     */
    public long lastUpdateTime = Integer.MIN_VALUE;
    public String TAG;
    public boolean enabled = true;

    /**
     * Runs updateRunnable through handler; this thread is separate from the executor that applies
     * marker changes.
     */
    public final HandlerThread handlerThread;
    public final Handler handler;

    // 添加线程池
    public final ExecutorService executor;
    // 细粒度Marker锁
    public final Map<String, ReentrantLock> markerLocks;
    public MarkerManager(Context context, BaiduMap baiduMap, int currentTab, MarkerRenderer renderer) {
        this.context = context;
        this.baiduMap = baiduMap;
        this.currentTab = currentTab;
        groupMarkers = new java.util.concurrent.ConcurrentHashMap<>();
        deviceMarkers = new java.util.concurrent.ConcurrentHashMap<>();
        this.markerRenderer = renderer;
        handlerThread = new HandlerThread("markerManager-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();
        // One lock per marker id, created on first use and kept until release clears the map.
        markerLocks = new ConcurrentHashMap<>();
    }



    /**
     * The hidden state is set before storing, so the renderer receives the item already HIDDEN.
     * Groups are stored as given, while other items are stored as the wrapper from
     * createMarkerWrapper, and the renderer gets the original item. It runs on the calling thread
     * and takes no lock itself.
     */
    public final void addMarker(final MarkerItem markerItem, boolean hiddenState) {
        if (hiddenState) {
            markerItem.setState(MarkerState.HIDDEN);
        }
        if (markerItem instanceof MarkerGroup) {
            groupMarkers.put(markerItem.getName(), ((MarkerGroup) markerItem));
        } else {
            deviceMarkers.put(markerItem.getName(), createMarkerWrapper(markerItem));
        }
        markerRenderer.addMarker(markerItem);
    }

    /**
     * The id sets are filled right away on the caller's thread, so removeStaleMarkers can use them
     * at once, while the add or update work is only queued. Example: a list with device "a" and
     * group "g" gives newSingleMarkerIds {a}, newGroupIds {g}, and two queued tasks.
     */
    public final void updateMarkers(List<MapItem> markerDataList,
                               Set<String> newSingleMarkerIds,
                               Set<String> newGroupIds) {
        for (MapItem data : markerDataList) {
            if (data instanceof GroupItem) {
                String groupId = data.getId();
                newGroupIds.add(groupId); // 收集分组 Marker ID
                runWithMarkerLock(data.getId() ,new Runnable() {
                    @Override
                    public void run() {
                        // The existence check runs inside the task, so it sees entries added by
                        // tasks queued earlier for the same id.
                        if (!groupMarkers.containsKey(groupId)) {
                            MarkerGroup markerGroup = new MarkerGroup((GroupItem) data);
                            addMarker(markerGroup, shouldHideMarkers());
                        } else {
                            MarkerGroup markerGroup = groupMarkers.get(groupId);
                            // If the entry disappeared between the check and the read, a group
                            // built from the data is stored by updateMarker in its place.
                            if (markerGroup == null) {
                                markerGroup = new MarkerGroup((GroupItem) data);
                            } else {
                                markerGroup.setMarkerData(data);
                            }
                            updateMarker(markerGroup);
                        }
                    }
                });
            } else {
                String markerId = data.getId();
                newSingleMarkerIds.add(markerId);

                runWithMarkerLock(markerId,new Runnable() {
                    @Override
                    public void run() {
                        // New ids go through addMarker with the current hide rule; existing
                        // markers get the new data, and updateMarker wraps and stores them again.
                        if (!deviceMarkers.containsKey(markerId)) {
                            BaseMarker marker = createMarkerFromData(data);
                            addMarker(marker, shouldHideMarkers());
                        } else {
                            BaseMarker marker = deviceMarkers.get(markerId);
                            if (marker != null) {
                                marker.setMarkerData(data);
                            } else {
                                Logger.error("device marker is null");
                                marker = createMarkerFromData(data);
                            }
                            updateMarker(marker);
                        }
                    }
                });

            }
        }
    }


     public abstract BaseMarker createMarkerWrapper(MarkerItem markerItem);
     public abstract BaseMarker createMarkerFromData(MapItem itemData);

    /**
     * After returning the marker to NORMAL and dropping the selection circle, it calls the
     * one-argument updateMarkers with the map's current scale distance.
     */
    public final void deselectMarker(MarkerItem marker) {
        marker.setState(MarkerState.NORMAL);
        updateMarker(marker);
        markerRenderer.removeCircle();
        updateMarkers(MapConfig.getScaleDistance(baiduMap));
    }

    public final void removeGroupMarker(MarkerGroup group) {
        removeMarker(group.getName());
    }

    /**
     * SELECTED is set first, but addMarker replaces it with HIDDEN whenever shouldHideMarkers
     * returns true.
     */
    public final void addSelectedDataMarker(MapItem itemData) {
        BaseMarker marker = createMarkerFromData(itemData);
        marker.setState(MarkerState.SELECTED);
        addMarker(marker, shouldHideMarkers());
    }

    public final void addDataMarker(MapItem itemData) {
        BaseMarker marker = createMarkerFromData(itemData);
        addMarker(marker, shouldHideMarkers());
    }

    public final void selectMarker(final MarkerItem markerItem) {
        markerItem.setState(MarkerState.SELECTED);
        updateMarker(markerItem);
    }

    public final void hideDeviceMarker(BaseMarker marker) {
        markerRenderer.hideMarker(marker);
    }

    public final void hideGroupMarker(MarkerGroup group) {
        markerRenderer.hideMarker(group);

    }
    public final void showDeviceMarker(BaseMarker marker) {
        markerRenderer.showMarker(marker);
    }

    public final void showGroupMarker(MarkerGroup group) {
        markerRenderer.showMarker(group);
    }


    public abstract boolean shouldHideMarkers();

    /**
     * shutdownNow stops the worker and discards queued tasks, so pending marker changes are lost,
     * and any later runWithMarkerLock call only logs and returns. The maps and locks are then
     * cleared, the renderer is released, and the map reference is dropped.
     */
    public void release() {
        // 释放线程及线程池资源
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        markerLocks.clear();
        deviceMarkers.clear();
        groupMarkers.clear();
        markerRenderer.release();
        baiduMap = null;

    }

    public final void removeMarker(String markerName) {
        // The name is removed from both maps, so a name present in each goes from both. An unknown
        // name changes nothing.
        BaseMarker baseMarker = deviceMarkers.remove(markerName);
        if (baseMarker != null) {
            markerRenderer.removeMarker(markerName);
            // The selection circle belongs to the selected device marker, so it goes only when
            // that marker is the one removed.
            if (baseMarker.getState().equals(MarkerState.SELECTED)){
                markerRenderer.removeCircle();
            }
        }
        MarkerGroup markerGroup = groupMarkers.remove(markerName);
        if (markerGroup != null) {
            markerRenderer.removeMarker(markerName);
        }
    }

    /**
     * Key sets are read on the caller's thread, and only the removals are queued, one task per
     * name under that name's lock. Example: device keys {a, b} and newDeviceIds {a} queue one task
     * that removes b.
     */
    public final void removeStaleMarkers(Set<String> newDeviceIds, Set<String> newGroupIds) {
        for (String markerName : deviceMarkers.keySet()) {
            if (!newDeviceIds.contains(markerName)) {
                runWithMarkerLock(markerName, new Runnable() {
                    @Override
                    public void run() {
                      removeMarker(markerName);
                    }
                });
            }
        }

        for (String markerName : groupMarkers.keySet()) {
            if (!newGroupIds.contains(markerName)) {
                runWithMarkerLock(markerName, new Runnable() {
                    @Override
                    public void run() {
                        removeMarker(markerName);
                    }
                });
            }
        }
    }

    public void updateMarkerData(List<MapItem> markerDataList) {
        // 创建新 Marker ID 集合
        Set<String> newSingleMarkerIds = new java.util.HashSet<>();
        Set<String> newGroupIds = new java.util.HashSet<>();
        // This must come first, because it fills the two id sets that the stale check reads next.
        updateMarkers(markerDataList, newSingleMarkerIds, newGroupIds);
        removeStaleMarkers(newSingleMarkerIds,newGroupIds);
    }

    @Override
    public MarkerItem findMarker(String markerName) {
        if (deviceMarkers.get(markerName) != null) {
            return deviceMarkers.get(markerName);
        }
        if (groupMarkers.get(markerName) != null) {
            return groupMarkers.get(markerName);
        }
        for (Map.Entry<String, MarkerGroup> groupEntry : groupMarkers.entrySet()) {
            MarkerGroup markerGroup = groupEntry.getValue();
            if (markerGroup.containsMarker(markerName)) {
                return markerGroup;
            }
        }
        return null;
    }

    @Override
    public void onMarkerClick(Marker marker) {
        // The current selection is read before any task is queued, and only device markers can be
        // selected.
        MarkerItem markerItem = findMarkerByOverlay(marker);
        MarkerItem selectedMarker = getSelectedMarker();
        if (markerItem instanceof MarkerGroup) {
            // A group click raises the group and records its id, and any other selected marker is
            // reset with its circle removed.
            runWithMarkerLock(markerItem.getName(), () -> highlightMarker(markerItem));
            if (selectedMarker != null && !selectedMarker.getName().equals(markerItem.getName())) {
                runWithMarkerLock(selectedMarker.getName(), () -> deselectAndRefresh(selectedMarker));
            }
        }
        else {
            selectedMarkerId = null;
            // A click on a different device queues a reset of the old selection and then selection
            // of the new one, in that order; a click on the already selected device returns it to
            // NORMAL and removes the circle.
            if (selectedMarker == null || (!selectedMarker.getName().equals(markerItem.getName()))) {
                if (selectedMarker != null) {
                    runWithMarkerLock(selectedMarker.getName(), () -> normalizeMarker(selectedMarker));
                }
                 runWithMarkerLock(markerItem.getName(), () -> selectMarkerState(markerItem));

            } else {
                runWithMarkerLock(markerItem.getName(), () -> normalizeAndRefresh(markerItem));
            }
        }
    }

    public final void highlightMarker(MarkerItem markerItem) {
        // Passes z-index 1 to the renderer and records the group as the selected id without
        // changing its state.
        markerRenderer.setMarkerZIndex(markerItem, 1);
        selectedMarkerId = markerItem.getName();
    }

    public final void deselectAndRefresh(MarkerItem updateItem) {
        updateItem.setState(MarkerState.NORMAL);
        updateMarker(updateItem);
        markerRenderer.removeCircle();
    }

    public final void normalizeMarker(MarkerItem updateItem) {
        updateItem.setState(MarkerState.NORMAL);
        updateMarker(updateItem);
    }

    public final void selectMarkerState(MarkerItem markerItem) {
        markerItem.setState(MarkerState.SELECTED);
        updateMarker(markerItem);
    }

    public final void normalizeAndRefresh(MarkerItem updateItem) {
        updateItem.setState(MarkerState.NORMAL);
        updateMarker(updateItem);
        markerRenderer.removeCircle();
    }


    /**
     * Minimum spacing, in milliseconds, between runs of performUpdate started by scheduleUpdate.
     */
    public final long DELAY_MS = 3000;
    public void scheduleUpdate() {
        // Any pending run is cancelled first, so repeated calls within the window leave only one
        // post.
        handler.removeCallbacks(updateRunnable);

        long currentTime = android.os.SystemClock.elapsedRealtime();
        long timeSinceLastUpdate = currentTime - lastUpdateTime;

        if (timeSinceLastUpdate >= DELAY_MS) {
            // 如果距离上次更新已超过指定间隔，立即更新
            Logger.info(TAG, "Interval exceeded, executing immediately");
            handler.post(updateRunnable);
        } else {
            // 否则，延迟更新
            long delay = DELAY_MS - timeSinceLastUpdate;
            Logger.info(TAG, "Scheduling update after " + delay + "ms");
            handler.postDelayed(updateRunnable, delay);
        }
    }

    @Override
    public boolean containsMarker(final String markerId) {
        selectedMarkerId = null;
        MarkerItem markerItem = findMarker(markerId);
        if (markerItem == null) {
            return false;
        }
        MarkerItem selectedMarker = getSelectedMarker();
        if (selectedMarker != null && !selectedMarker.getName().equals(markerId)) {
            runWithMarkerLock(selectedMarker.getName(), () -> normalizeMarker(selectedMarker));
        }
        if (markerItem instanceof MarkerGroup) {
            MarkerGroup markerGroup = (MarkerGroup) markerItem;
            // The member list is read before removal of the group is queued, so every member can
            // still be added afterwards as its own marker.
            List<MapItem> markerDataList = markerGroup.getMarkers();
            // 移除分组Marker
            runWithMarkerLock(markerGroup.getName(), ()->removeGroupMarker(markerGroup));

            for (final MapItem data : markerDataList) {
                if (data.getId().equals(markerId)) {
                    // Only the member whose id matches the request is added as SELECTED; the
                    // others go in with their normal state.
                    runWithMarkerLock(markerId,()-> addSelectedDataMarker(data));
                } else {
                    runWithMarkerLock(data.getId(),()->addDataMarker(data));
                }
            }
        } else {
            runWithMarkerLock(markerItem.getName() , ()->selectMarker(markerItem));
        }
        return true;
    }

    /**
     * Device items are wrapped again on every call and replace the stored wrapper. No lock is
     * taken here; callers usually run it inside a queued task.
     */
    public final void updateMarker(MarkerItem markerItem) {
        if (markerItem instanceof MarkerGroup) {
            groupMarkers.put(markerItem.getName(), (MarkerGroup) markerItem);
        } else {
            deviceMarkers.put(markerItem.getName(), createMarkerWrapper(markerItem));
        }
        markerRenderer.updateMarker(markerItem);
    }


    @Override
    public MarkerItem getSelectedMarker() {
        // Only device markers are scanned, and the first SELECTED one found is returned; with
        // several selected, which one comes back depends on map iteration order.
        for (Map.Entry<String, BaseMarker> entry : deviceMarkers.entrySet()) {
            BaseMarker marker = entry.getValue();
            if (marker.getState() == MarkerState.SELECTED) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public void hideMarkers() {
        // Each marker is hidden in its own queued task; markers added after this loop are not
        // touched.
        for (Map.Entry<String, BaseMarker> entry : deviceMarkers.entrySet()) {
            final BaseMarker markerItem = entry.getValue();
            runWithMarkerLock(markerItem.getName(),() -> hideDeviceMarker(markerItem));
        }
        for (Map.Entry<String, MarkerGroup> entry : groupMarkers.entrySet()) {
            final MarkerGroup markerItem = entry.getValue();
            runWithMarkerLock(markerItem.getName(),() -> hideGroupMarker(markerItem));
        }
    }

    @Override
    public void showMarkers() {
        for (Map.Entry<String, BaseMarker> entry : deviceMarkers.entrySet()) {
            final BaseMarker markerItem = entry.getValue();
            runWithMarkerLock(markerItem.getName(),() -> showDeviceMarker(markerItem));

        }
        for (Map.Entry<String, MarkerGroup> entry : groupMarkers.entrySet()) {
            final MarkerGroup markerItem = entry.getValue();
            runWithMarkerLock(markerItem.getName(),() -> showGroupMarker(markerItem));
        }
    }

    @Override
    public MarkerItem findMarkerByOverlay(final Marker marker) {
        return markerRenderer.getItem(marker);
    }

    @Override
    public void updateOverlays() {
        // A selected device marker is reset and the map is refreshed through deselectMarker;
        // otherwise only the recorded group id is cleared.
        MarkerItem selectedMarker = getSelectedMarker();
        if (selectedMarker != null) {
            runWithMarkerLock(selectedMarker.getName(),() -> deselectMarker(selectedMarker));
        } else {
            selectedMarkerId = null;
        }
    }


    /**
     * 线程安全的Marker操作入口方法
     */
    public void runWithMarkerLock(String markerId, Runnable action) {
        // After shutdown the action is logged and dropped rather than run.
        if(executor == null || executor.isShutdown()) {
            Logger.error("executor has shutdown, return");
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The lock is taken on the pool thread so that tasks for the same id exclude
                    // each other. The single worker thread runs tasks in submission order.
                    ReentrantLock lock = markerLocks.computeIfAbsent(markerId, key -> new ReentrantLock());
                    lock.lock();
                    try {
                        action.run();
                    } finally {
                        lock.unlock();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Logger.error(e);
        }
    }
}
