/*
 * Holds the three coroutine state names, suspended, running and created, as plain string
 * constants.
 */
package app.debug;

import org.jetbrains.annotations.NotNull;

public final class CoroutineStates
{
  @NotNull
  public static final String STATE_SUSPENDED = "SUSPENDED";
  @NotNull
  public static final String STATE_RUNNING = "RUNNING";
  @NotNull
  public static final String STATE_CREATED = "CREATED";
}
