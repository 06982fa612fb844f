/*
 * Boxes a single nullable value in a final field fixed at construction.
 */
package app.debug;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

public final class ObjectHolder
{
  @JvmField
  @Nullable
  public final Object value;

  public ObjectHolder(@Nullable Object value)
  {
    this.value = value;
  }
}
