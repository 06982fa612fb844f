package app.debug;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.Nullable;

/**
 * A WeakReference subtype that has a fixed hashcode from the object it refers to.
 */
public final class HashedWeakReference<T> extends WeakReference<T>
{
  @JvmField
  public final int hash;

  public HashedWeakReference(T value, @Nullable ReferenceQueue<T> queue)
  {
    super(value, queue);
    // Captured at construction so the hash stays the same after the referent is cleared; a null
    // value gives 0.
    this.hash = (value != null ? value.hashCode() : 0);
  }
}
