/*
 * One frame of a call chain: its stack-trace element and its caller, both possibly null.
 */
package coroutines;

import androidx.annotation.Nullable;

import kotlin.SinceKotlin;

@SinceKotlin(
    version = "1.3"
)
public interface StackFrame {
  @Nullable
  StackTraceElement getStackTraceElement();

  @Nullable
  StackFrame getCallerFrame();
}
