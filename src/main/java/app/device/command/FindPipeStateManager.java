/*
 * Holds one process-wide OTA state and the elapsedRealtime of its last change, both read and
 * written under a single lock. Reads expire a stale state back to idle and write that back.
 * CmdSender.autoConnect uses isOtaInProgress to skip connecting during OTA.
 */
package app.device.command;

import android.os.SystemClock;

import app.proxy.Logger;

/**
 * OTA 状态管理
 * <p>
 * ota整个过程分为预处理阶段（状态码10001），升级阶段(10002~10003)
 * 为避免未正常恢复状态，加这个时间超时容错处理，防止异常场景导致无法连接设备发送指令
 */
public class FindPipeStateManager {
    public static final String TAG = "FindPipeStateManager";
    public final Object lock = new Object();

    //空闲状态
    public static final int STATE_IDLE = 0;
    //预处理阶段
    public static final int STATE_OTA_PREPARE = 10001;

    //预处理阶段最大超时时间，以防状态梳理错误无法恢复 120秒
    public static final int OTA_PREPARE_TIMEOUT_MS = 120_000;

    //升级阶段
    public static final int STATE_OTA_UPDATING = 10002;

    //升级阶段最大超时时间，以防状态梳理错误无法恢复 10分钟
    public static final int OTA_UPDATE_TIMEOUT_MS = 600_000;

    public static final int STATE_OTA_FINISHING = 10003;

    //默认idle
    public volatile int otaState = STATE_IDLE;
    /**
     * elapsedRealtime of the last setOtaState call; 0 until the first call.
     */
    public volatile long stateUpdateTime = 0;

    public static FindPipeStateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final FindPipeStateManager INSTANCE = new FindPipeStateManager();

        public static FindPipeStateManager getInstance() {
            return INSTANCE;
        }
    }

    public int getOtaState() {
        synchronized (lock) {
            Logger.info(TAG, "getOtaState" + " state=" + otaState);
            if (otaState == STATE_IDLE) {
                return STATE_IDLE;
            }
            // Example: state 10002 set at 1,000 ms and read at 700,000 ms gives diff 699,000,
            // which is over 600,000, so the state resets to idle.
            long diff = SystemClock.elapsedRealtime() - stateUpdateTime;
            if (otaState == STATE_OTA_PREPARE && diff > OTA_PREPARE_TIMEOUT_MS) {
                Logger.info(TAG, "getOtaState" + " state=" + otaState + " but diff=" + diff);
                otaState = STATE_IDLE;
                return STATE_IDLE;
            }
            // >= gives STATE_OTA_FINISHING (10003) the same 10-minute limit. A nonzero state below
            // 10001 never expires and does not count as in progress.
            if (otaState >= STATE_OTA_UPDATING && diff > OTA_UPDATE_TIMEOUT_MS) {
                Logger.info(TAG, "getOtaState" + " state=" + otaState + " but diff=" + diff);
                otaState = STATE_IDLE;
                return STATE_IDLE;
            }
            return otaState;
        }

    }


    /**
     * Both predicates go through getOtaState, so calling them can also clear an expired state.
     */
    public boolean isOtaInProgress() {
        return getOtaState()>=STATE_OTA_PREPARE;
    }

    public boolean isOtaUpdating(){
        return getOtaState()>=STATE_OTA_UPDATING;
    }

    public void setOtaState(int state) {
        synchronized (lock) {
            Logger.info(TAG, "setOtaState" + " state=" + state);
            // Setting any state, including idle, restarts the timeout clock.
            stateUpdateTime = SystemClock.elapsedRealtime();
            otaState = state;
        }
    }

}
