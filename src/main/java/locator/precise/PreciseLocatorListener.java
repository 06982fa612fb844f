package locator.precise;

import nullness.NotNull;

/**
 * Receives each locator result; the event is declared non-null.
 */
public interface PreciseLocatorListener {
    void onResult(@NotNull LocatorStateEvent event);
}
