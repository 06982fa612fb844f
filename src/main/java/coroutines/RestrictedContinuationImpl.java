/*
 * Continuation base for restricted suspension, whose getContext always returns
 * EmptyCoroutineContext.INSTANCE.
 */
package coroutines;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import coroutines.core.Continuation;
import coroutines.core.CoroutineContext;
import coroutines.core.EmptyCoroutineContext;

import kotlin.SinceKotlin;

@SinceKotlin(
    version = "1.3"
)
public abstract class RestrictedContinuationImpl extends ContinuationImpl {
  @Override
  @NonNull
  public CoroutineContext getContext() {
    return EmptyCoroutineContext.INSTANCE;
  }

  public RestrictedContinuationImpl(@Nullable Continuation<Object> completion) {
    super(completion);
    // A null completion is accepted. Otherwise its context must be that exact instance, compared
    // by reference, or construction throws IllegalArgumentException after super has run.
    if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
      throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
    }
  }
}
