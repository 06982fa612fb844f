package callback;

import java.util.ArrayList;
import java.util.List;

import app.util4.ValueWatcher;

/**
 * Callers waiting for a value that is not there yet. dispatch hands the value to every waiting
 * callback once, in the order they were added, and empties the queue.
 */
public class CallbackQueue<T> {
    private final List<ValueWatcher<T>> callbacks = new ArrayList<>();

    public void add(ValueWatcher<T> callback) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void dispatch(T value) {
        List<ValueWatcher<T>> pending;
        synchronized (callbacks) {
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        // Called outside the lock, so a callback may add itself again.
        for (ValueWatcher<T> callback : pending) {
            callback.accept(value);
        }
    }
}
