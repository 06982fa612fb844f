/*
 * Singleton for a continuation that has already finished. getContext and resumeWith both throw
 * IllegalStateException, while toString returns the same message, so the object can be printed
 * without throwing.
 */
package coroutines;

import androidx.annotation.NonNull;

import coroutines.core.Continuation;
import coroutines.core.CoroutineContext;

public final class EmptyContinuation implements Continuation<Object> {
  @NonNull
  public static final EmptyContinuation INSTANCE = new EmptyContinuation();

  @Override
  @NonNull
  public CoroutineContext getContext() {
    throw new IllegalStateException("This continuation is already complete");
  }

  @Override
  public void resumeWith(@NonNull Object result) {
    throw new IllegalStateException("This continuation is already complete");
  }

  @Override
  @NonNull
  public String toString() {
    return "This continuation is already complete";
  }
}
