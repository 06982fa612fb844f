package app.util4;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value that tells its registered watchers each time it is updated (BaseDataManager).
 */
public class ObservableValue<T> {
    private final List<ValueWatcher<T>> watchers = new CopyOnWriteArrayList<>();

    /**
     * Hands value to every registered watcher, on the main thread if ui is true, else on the
     * calling thread. Returns true as the value was delivered.
     */
    public boolean update(final T value, boolean ui) {
        for (final ValueWatcher<T> watcher : watchers) {
            if (ui && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> watcher.accept(value));
            } else {
                watcher.accept(value);
            }
        }
        return true;
    }

    public void registerListener(ValueWatcher<T> watcher) {
        if (watcher != null && !watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }
}
