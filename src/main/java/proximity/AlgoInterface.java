/*
 * Defines the contract for a ranging algorithm backend: callers push ranging samples, start and
 * stop it for a device, and receive results and metrics through the nested listener.
 */
package proximity;

import java.util.UUID;

import proximity.ranging.EngineMetrics;
import proximity.ranging.EngineResult;

public interface AlgoInterface {

    void addRangingParams(int roleCode, UUID deviceUuid, double distance, int lqi, long sessionId);

    boolean isAvailable();

    void start(UUID deviceUuid);

    void stop();

    public interface AlgoListener {
        void onAlgoResult(EngineResult result);

        void onMetrics(EngineMetrics metrics);
    }
}
