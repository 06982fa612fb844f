/*
 * Keeps one global debug flag in a static field; INSTANCE's getter and setter read and write that
 * same field.
 */
package app.debug;

import org.jetbrains.annotations.NotNull;

public final class DebugSettings
{
  public static boolean enabled;
  @NotNull public static final DebugSettings INSTANCE = new DebugSettings();

  public final boolean isEnabled()
  {
    return enabled;
  }

  public final void setEnabled(boolean enabled)
  {
    DebugSettings.enabled = enabled;
  }
}
