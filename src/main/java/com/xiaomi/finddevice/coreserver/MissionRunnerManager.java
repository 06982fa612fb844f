/*
 * Starts each mission on a new HandlerThread through a SingleMissionRunner and keeps a registry of
 * the runners still running, with a Handler on each runner's looper. executeMission makes the
 * manager the runner's close listener before it starts the mission. When a mission ends,
 * onMissionEnd drops the registry entries, schedules the runner's release on the runner's own
 * thread and passes the end on to the registered end listeners.
 */
package com.xiaomi.finddevice.coreserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.proxy.Logger;

/**
 * Runs missions in process: each mission gets its own SingleMissionRunner on a new HandlerThread,
 * which quits when the mission ends. Running missions can be looked up by name and cancelled.
 */
public class MissionRunnerManager implements MissionEndListener {
    private static final String TAG = "MissionRunnerManager ";

    /**
     * Its lock also guards runnerHandlers: a runner's entries in the two maps are always added
     * together and removed together under this lock.
     */
    private final Map<MissionRunner, Mission> runningMissions = new HashMap<>();
    private final Map<MissionRunner, Handler> runnerHandlers = new HashMap<>();
    /**
     * Copy-on-write, so onMissionEnd can iterate on a runner thread while listeners are added or
     * removed elsewhere without a ConcurrentModificationException.
     */
    private final List<MissionEndListener> endListeners = new CopyOnWriteArrayList<>();

    private MissionRunnerManager() {
    }

    public static MissionRunnerManager getInstance() {
        return Holder.INSTANCE;
    }

    public void executeMission(Mission mission) {
        HandlerThread handlerThread = new HandlerThread("Mission: " + mission.getMissionName());
        handlerThread.start();
        // getLooper blocks until the new thread has its looper, and gives null if the thread is no
        // longer alive.
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Logger.error(TAG + "mission start error, looper is null: " + mission.getMissionName());
            return;
        }
        MissionRunner missionRunner = new SingleMissionRunner(looper);
        // The close listener and both map entries are set before execMission, so an end reported
        // at once still finds its entries to remove.
        missionRunner.addCloseListener(this);
        synchronized (runningMissions) {
            runningMissions.put(missionRunner, mission);
            runnerHandlers.put(missionRunner, new Handler(looper));
        }
        Logger.info(TAG + "executeMission: " + mission.getMissionName() + " running: " + getRunningCount());
        missionRunner.execMission(mission);
    }

    /**
     * Cancels every running mission with this name. Returns whether one was running.
     */
    public boolean cancelMission(String missionName) {
        // Matches are copied out under the lock and cancelled after the lock is released, so
        // cancel never runs while the lock is held or the map is being iterated. A null name, or
        // no match that has not ended, gives false.
        List<Mission> toCancel = new ArrayList<>();
        synchronized (runningMissions) {
            for (Mission mission : runningMissions.values()) {
                if (missionName != null && missionName.equals(mission.getMissionName()) && !mission.isEnded()) {
                    toCancel.add(mission);
                }
            }
        }
        for (Mission mission : toCancel) {
            mission.cancel();
        }
        Logger.info(TAG + "cancelMission: " + missionName + " found: " + toCancel.size());
        return !toCancel.isEmpty();
    }

    public int getRunningCount() {
        synchronized (runningMissions) {
            return runningMissions.size();
        }
    }

    public void addEndListener(MissionEndListener listener) {
        // The contains check keeps a listener from being registered twice and so from being called
        // twice for one end.
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
    }

    public void removeEndListener(MissionEndListener listener) {
        endListeners.remove(listener);
    }

    /**
     * Called on the runner's thread. The release is posted behind the events already queued
     * there, so they are handled before the runner drops its listeners and quits its thread.
     */
    @Override
    public void onMissionEnd(MissionRunner missionRunner, String missionName) {
        Handler handler;
        synchronized (runningMissions) {
            runningMissions.remove(missionRunner);
            handler = runnerHandlers.remove(missionRunner);
        }
        if (handler != null) {
            handler.post(missionRunner::release);
        }
        Logger.info(TAG + "mission end: " + missionName + " running: " + getRunningCount());
        for (MissionEndListener listener : endListeners) {
            listener.onMissionEnd(missionRunner, missionName);
        }
    }

    /**
     * The instance is built on the first getInstance call, and the JVM's class initialisation
     * makes that thread-safe.
     */
    private static class Holder {
        private static final MissionRunnerManager INSTANCE = new MissionRunnerManager();
    }
}
