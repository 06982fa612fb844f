/*
 * Implements AlgoListener by only logging each result's status and each metrics arrival, and only
 * while SharedState.verbose is true; nothing is stored or forwarded.
 */
package proximity;

import android.util.Log;

import proximity.ranging.EngineMetrics;
import proximity.ranging.EngineResult;

public class LoggingListener implements AlgoInterface.AlgoListener {
    public String tag = "AlgoInterfaceListener";

    @Override
    public void onAlgoResult(EngineResult engineResult) {
        if (SharedState.verbose) {
            Log.d(this.tag, "onAlgoResult fusion: status = " + engineResult.getStatus());
        }
    }

    @Override
    public void onMetrics(EngineMetrics engineMetrics) {
        if (SharedState.verbose) {
            Log.d(this.tag, "onMetrics: receive");
        }
    }
}
