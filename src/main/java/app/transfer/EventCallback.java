package app.transfer;

/**
 * Generic event callback; the number and meaning of the arguments depend on the caller.
 */
public interface EventCallback {
    /**
     * Called when an event occurs.
     * @param eventData parameters of the event.
     */
    void onEvent(Object... eventData);
}
