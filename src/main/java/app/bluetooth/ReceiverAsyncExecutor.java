package app.bluetooth;

import android.content.BroadcastReceiver;

import finddevice.FindExecutor;

/**
 * Runs a receiver's work off the main thread while keeping the broadcast alive (goAsync); the
 * pending result is finished when the work ends, also when it throws.
 */
public class ReceiverAsyncExecutor {
    private final BroadcastReceiver receiver;
    private final Runnable work;

    public ReceiverAsyncExecutor(BroadcastReceiver receiver, Runnable work) {
        this.receiver = receiver;
        this.work = work;
    }

    public void execute() {
        final BroadcastReceiver.PendingResult pendingResult = receiver.goAsync();
        FindExecutor.getBackground().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        });
    }
}
