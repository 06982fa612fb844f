/*
 * Runs one mission at a time by sending every request through a Handler bound to the given Looper,
 * so that mission state, the listener map and callbacks are touched only on that looper's thread.
 * The public methods only post messages. handleMessage routes the four built-in event ids to the
 * real* methods and sends any other id to the listener registered for the mission packed into the
 * message. A mission is started by execMission, exchanges its own events through postEvent or
 * postEventDelay, and finishes with missionEnd, which frees the runner and notifies the close
 * listener. release drops pending messages and quits the thread.
 */
package com.xiaomi.finddevice.coreserver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.proxy.Logger;

/**
 * 这个任务是单线程的，多个调度线程可以创建很多个
 */
public class SingleMissionRunner implements MissionRunner, Handler.Callback {

    public static final int EVENT_EXEC = 10001;
    public static final int EVENT_ADD_LISTENER = 10002;
    public static final int EVENT_HANG_UP_MISSION = 10003;
    public static final int EVENT_END_MISSION = 10004;
    public static final int STATE_IDLE = 10005;
    public static final int STATE_WORKING = 10006;
    public static String TAG = "MissionRunnerImpl ";
    /**
     * Set and cleared only on the looper thread; realEndMission compares it by identity, so only
     * the running mission can end the runner.
     */
    Mission currentMission = null;
    /**
     * Keyed by mission, so each mission keeps at most one handle listener, and a later
     * registration replaces the earlier one.
     */
    Map<Mission, MissionHandleListener> listenerMap = new HashMap<>();
    int state = STATE_IDLE;
    Handler handler;
    Looper looper;
    MissionEndListener missionEndListener;

    public SingleMissionRunner(Looper looper) {
        this.looper = looper;
        this.handler = new Handler(looper, this);
    }

    private void releaseThread() {
        handler = null;
        //如果是自新建的线程中创建，则直接退出自身的线程
        Thread currentThread = Thread.currentThread();
        // When release runs on a HandlerThread, that thread itself is quit; otherwise the stored
        // looper is quit.
        if (currentThread instanceof HandlerThread) {
            ((HandlerThread) currentThread).quitSafely();
        } else {
            looper.quitSafely();
        }
        this.looper = null;
    }

    @Override
    public void addCloseListener(MissionEndListener listener) {
        this.missionEndListener = listener;
    }


    @Override
    public void addEventListener(Mission mission, MissionHandleListener listener) {
        handler.sendMessage(handler.obtainMessage(EVENT_ADD_LISTENER, Arrays.asList(mission, listener)));
    }

    @Override
    public void execMission(Mission mission) {
        // A runner serves one mission; once its mission has started, a new runner must be created.
        if (state == STATE_WORKING) {
            throw new RuntimeException("MissionRunnerImpl has been used,please create a new one");
        }
        Logger.log(TAG + "execMission: " + mission.getMissionName());
        handler.sendMessage(handler.obtainMessage(EVENT_EXEC, mission));
    }

    /**
     * 获取当前的状态
     */
    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (Thread.currentThread().isInterrupted()){
            throw new RuntimeException("handle thread has interrupted!!!");
        }
        switch (msg.what) {
            case EVENT_ADD_LISTENER:
                // The registration arrives as the two-element list [mission, listener] that
                // addEventListener builds.
                if (msg.obj instanceof List) {
                    List paramList = (List) msg.obj;
                    realAddListener((Mission) paramList.get(0), (MissionHandleListener) paramList.get(1));
                }
                break;
            case EVENT_EXEC:
                realExecMission((Mission) msg.obj);
                break;
            case EVENT_HANG_UP_MISSION:
                realHangUpMission((Mission) msg.obj);
                break;
            case EVENT_END_MISSION:
                realEndMission((Mission) msg.obj);
                break;
            // Any other id is a mission event whose obj is [mission, param]. For example,
            // postEvent(m, 5, "x") arrives here with what=5 and calls m's listener as onHandle(5,
            // "x"); an event for a mission with no listener is dropped. Custom ids must therefore
            // differ from 10001 to 10004.
            default:
                if (msg.obj instanceof List) {
                    List paramList = (List) msg.obj;
                    Mission mission = (Mission) paramList.get(0);
                    MissionHandleListener missionHandleListener = listenerMap.get(mission);
                    if (missionHandleListener != null) {
                        missionHandleListener.onHandle(msg.what, paramList.get(1));
                    }
                }
                break;

        }
        // Returning true stops the Handler from calling its own handleMessage.
        return true;
    }

    @Override
    public void missionEnd(Mission mission) {
        handler.sendMessage(handler.obtainMessage(EVENT_END_MISSION, mission));
    }

    @Override
    public void postEvent(Mission mission, int eventId, Object param) {
        handler.sendMessage(handler.obtainMessage(eventId, Arrays.asList(mission, param)));
    }

    @Override
    public void postEventDelay(Mission mission, int eventId, Object param, long delayTime) {
        handler.sendMessageDelayed(handler.obtainMessage(eventId, Arrays.asList(mission, param)), delayTime);
    }


    @Keep
    public void realAddListener(Mission mission, MissionHandleListener missionHandleListener) {
        listenerMap.put(mission, missionHandleListener);
    }

    @Keep
    public void realEndMission(Mission mission) {
        Logger.log(TAG + "realEndMission currentMission:" + currentMission);
        // An end request for any mission other than the current one is ignored. The close listener
        // set by addCloseListener must be in place before the current mission ends.
        if (currentMission == mission) {
            currentMission = null;
            state = STATE_IDLE;
            listenerMap.remove(mission);
            missionEndListener.onMissionEnd(this, mission.missionName);
        }
    }

    @Keep
    public void realExecMission(Mission message) {
        Logger.log(TAG + "realExecMission:" + message.getMissionName());
        currentMission = message;
        state = STATE_WORKING;
        message.start(this);
    }

    @Keep
    public void realHangUpMission(Mission message) {
    }


    @Override
    public void release() {
        // Queued messages are cleared first, so no pending event runs against the map that is
        // nulled below.
        handler.removeCallbacksAndMessages(null);
        currentMission = null;
        listenerMap.clear();
        listenerMap = null;
        releaseThread();
    }


    @Override
    public void removeEvent(Mission mission, int eventId) {
        // Removes every pending message with this id, whichever mission posted it.
        this.handler.removeMessages(eventId);
    }
}
