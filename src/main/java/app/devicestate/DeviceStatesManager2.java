/*
 * Contract for a source of per-device state snapshots keyed by fid and model. StateCache calls
 * reloadStates then getAllStates while merging, getState for single lookups, and registerListener
 * so each later change arrives through StateListener.onStatesChanged with the reporting manager.
 */
package app.devicestate;

import androidx.annotation.Nullable;

import java.util.List;

public interface DeviceStatesManager2 {

    interface StateListener {
        void onStatesChanged(DeviceStatesManager2 newStatesManager, String fid, String model, NearDeviceInfo info);
    }

    @Nullable
    List<NearDeviceInfo> getAllStates();

    @Nullable
    NearDeviceInfo getState(String fid, String model);

    void reloadStates();

    void registerListener(StateListener listener);

    void unregisterListener(StateListener listener);

    void registerDeviceListener(String fid, StateListener listener);

    void unregisterDeviceListener(String fid, StateListener listener);

    void init();

}
