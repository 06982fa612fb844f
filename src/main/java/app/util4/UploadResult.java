package app.util4;

/**
 * The pending result of an operation that yields a T; Cancelable adds cancel() to it.
 */
public interface UploadResult<T> {
    /** Delivers the result. */
    void accept(T value);
}
