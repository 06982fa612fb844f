package app.debug;

import java.io.Serializable;
import java.util.List;

import kotlin.PublishedApi;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineId;
import kotlinx.coroutines.CoroutineName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializable snapshot of a coroutine's debug information.
 *
 * Provided fields:
 *   * _state_, coroutine state.
 *   * _name_, coroutine name or `null` if the context has no name element.
 *   * _dispatcher_, coroutine dispatcher or `null` if the context has no continuation interceptor.
 *   * _stackTrace_, the last observed stacktrace.
 *   * _threadState_, a state of the [lastObservedThread]; it is only provided in case [lastObservedThread] is not `null`.
 *   * _threadName_, a name of the [lastObservedThread]; it is only provided in case [lastObservedThread] is not `null`.
 */
@PublishedApi
public final class CoroutineInfoSnapshot implements Serializable
{
  @Nullable
  public final Long coroutineId;
  @Nullable
  public final String dispatcher;
  @NotNull
  public final List<StackTraceElement> stackTrace;
  @Nullable
  public final String threadName;
  @Nullable
  public final String threadState;
  @Nullable
  public final String coroutineName;
  public final long sequenceNumber;
  @NotNull
  public final String state;

  @Nullable
  public final Long getCoroutineId()
  {
    return this.coroutineId;
  }

  @Nullable
  public final String getDispatcher()
  {
    return this.dispatcher;
  }

  @NotNull
  public final List<StackTraceElement> getStackTrace()
  {
    return this.stackTrace;
  }

  @Nullable
  public final String getThreadName()
  {
    return this.threadName;
  }

  @Nullable
  public final String getThreadState()
  {
    return this.threadState;
  }

  @Nullable
  public final String getCoroutineName()
  {
    return this.coroutineName;
  }

  public final long getSequenceNumber()
  {
    return this.sequenceNumber;
  }

  @NotNull
  public final String getState()
  {
    return this.state;
  }

  /**
   * Each context element is optional; a missing element leaves its field null rather than failing.
   */
  public CoroutineInfoSnapshot(@NotNull CoroutineInfo info, @NotNull CoroutineContext context)
  {
    CoroutineId job = context.get(CoroutineId.Key);
    // Boxed so that a context without a CoroutineId can be recorded as null.
    this.coroutineId = job != null ? Long.valueOf(job.e1()) : null;
    ContinuationInterceptor dispatcher = context.get(ContinuationInterceptor.Key);
    // Kept as the dispatcher's toString text rather than the object itself.
    this.dispatcher = dispatcher != null ? dispatcher.toString() : null;
    CoroutineName coroutineName = context.get(CoroutineName.Key);
    this.coroutineName = coroutineName != null ? coroutineName.e1() : null;
    this.state = info.getState();
    Thread lastThread = info.lastObservedThread;
    Thread.State lastState;
    String stateName;
    // The thread state is read now, when the snapshot is built, not when the thread was last
    // observed; no observed thread gives a null state.
    if (lastThread != null && (lastState = lastThread.getState()) != null) {
      stateName = lastState.toString();
    } else {
      stateName = null;
    }
    this.threadState = stateName;
    // Read again from info; the name is null whenever no thread was observed, matching
    // threadState.
    lastThread = info.lastObservedThread;
    this.threadName = lastThread != null ? lastThread.getName() : null;
    this.stackTrace = info.lastObservedStackTrace();
    this.sequenceNumber = info.sequenceNumber;
  }
}
