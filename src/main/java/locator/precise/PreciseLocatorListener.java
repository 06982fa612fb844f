/*
 * Callback that receives a non-null LocatorStateEvent through onStateChanged.
 */
package locator.precise;

import org.jetbrains.annotations.NotNull;

public interface PreciseLocatorListener {
    void onStateChanged(@NotNull LocatorStateEvent event);
}
