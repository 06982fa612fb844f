// Small working replacement for algo.AlgoLogger of the outside proximity algorithm library (the tree
// lacks it): the diagnostics log of one engine, in the app's files folder, that also takes the AR
// tracking rows (TrackingDataCallback).
package algo;

import android.content.Context;

import java.io.File;

import tracking.TrackingDataCallback;

public class AlgoLogger extends AlgoLog implements TrackingDataCallback {

    public AlgoLogger(Context context) {
        super(new File(new File(context.getFilesDir(), "algo"), "algo_input_" + System.currentTimeMillis() + ".csv"));
    }

    @Override
    public void onData(String[] row) {
        write(row);
    }
}
