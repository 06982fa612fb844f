package findphone;

/**
 * Told on the main thread when a FindPhoneStatusQuery has finished; the result is read from the
 * query.
 */
public interface FindPhoneQueryListener {
    void onQueryComplete();
}
