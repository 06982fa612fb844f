/*
 * A fixed coroutine stack frame: one StackTraceElement plus a link to its caller, so frames form a
 * chain that a reader walks through getCallerFrame until it returns null at the outermost frame.
 */
package app.debug;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StackTraceFrame implements CoroutineStackFrame
{
  @Nullable
  public final CoroutineStackFrame callerFrame;
  @NotNull
  public final StackTraceElement stackTraceElement;

  @Override
  @Nullable
  public CoroutineStackFrame getCallerFrame()
  {
    return this.callerFrame;
  }

  @Override
  @NotNull
  public StackTraceElement getStackTraceElement()
  {
    return this.stackTraceElement;
  }

  public StackTraceFrame(@Nullable CoroutineStackFrame callerFrame, @NotNull StackTraceElement stackTraceElement)
  {
    this.callerFrame = callerFrame;
    this.stackTraceElement = stackTraceElement;
  }
}
