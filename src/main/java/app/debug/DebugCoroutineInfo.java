/*
 * Captures one coroutine's debug state from a CoroutineInfo into final fields at construction,
 * keeping the live context, frames and thread rather than the text forms that
 * CoroutineInfoSnapshot stores. Every value is read once in the constructor, so later changes in
 * the source info do not show here; the lists and frames are stored as returned, not copied here.
 */
package app.debug;

import java.util.List;

import kotlin.PublishedApi;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A representation of the coroutine's state.
 */
@PublishedApi
public final class DebugCoroutineInfo
{
  @NotNull
  public final CoroutineContext context;
  @Nullable
  public final CoroutineStackFrame frame;
  public final long sequenceNumber;
  @NotNull
  public final List<StackTraceElement> creationStackTrace;
  @NotNull
  public final String state;
  @Nullable
  public final Thread lastObservedThread;
  @Nullable
  public final CoroutineStackFrame lastObservedFrame;
  /**
   * Gives Java callers a method named lastObservedStackTrace() that returns the field of the same
   * name, matching the accessor CoroutineInfo offers.
   */
  @JvmName(
          name = "lastObservedStackTrace"
  )
  @NotNull
  public final List<StackTraceElement> lastObservedStackTrace()
  {
    return this.lastObservedStackTrace;
  }

  @NotNull
  public final List<StackTraceElement> lastObservedStackTrace;

  @NotNull
  public final CoroutineContext getContext()
  {
    return this.context;
  }

  @Nullable
  public final CoroutineStackFrame getFrame()
  {
    return this.frame;
  }

  @NotNull
  public final List<StackTraceElement> getCreationStackTrace()
  {
    return this.creationStackTrace;
  }

  @Nullable
  public final CoroutineStackFrame getLastObservedFrame()
  {
    return this.lastObservedFrame;
  }

  @Nullable
  public final Thread getLastObservedThread()
  {
    return this.lastObservedThread;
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
   * The context is supplied by the caller, not read from info, so the caller must pass the context
   * that belongs to the same coroutine.
   */
  public DebugCoroutineInfo(@NotNull CoroutineInfo info, @NotNull CoroutineContext context)
  {
    this.context = context;
    this.frame = info.getFrame();
    this.sequenceNumber = info.sequenceNumber;
    this.creationStackTrace = info.getCreationStackTrace();
    this.state = info.getState();
    this.lastObservedThread = info.lastObservedThread;
    this.lastObservedFrame = info.getLastObservedFrame();
    this.lastObservedStackTrace = info.lastObservedStackTrace();
  }
}
