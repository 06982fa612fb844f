package app.util4;

/**
 * Receives the values an ObservableValue takes.
 */
public interface ValueWatcher<T> {
    void accept(T value);
}
