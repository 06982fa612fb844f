/*
 * Static entry points that forward coroutine creation, resumption and suspension events to the
 * DebugProbesImpl singleton; probeCoroutineCreated hands back whatever continuation that singleton
 * returns, which may differ from completion.
 */
package app.debug;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public final class DebugProbesKt
{
  @NotNull
  public static final <T> Continuation<T> probeCoroutineCreated(@NotNull Continuation<? super T> completion)
  {
    return DebugProbesImpl.INSTANCE.probeCoroutineCreated(completion);
  }

  public static final void probeCoroutineResumed(@NotNull Continuation<?> completion)
  {
    DebugProbesImpl.INSTANCE.probeCoroutineResumed(completion);
  }

  public static final void probeCoroutineSuspended(@NotNull Continuation<?> completion)
  {
    DebugProbesImpl.INSTANCE.probeCoroutineSuspended(completion);
  }
}
