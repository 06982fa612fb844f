package com.xiaomi.continuity.weltara;

/**
 * The interface Binder death listener.
 */
@FunctionalInterface
public interface IBinderDeathListener {
    /**
     * Binder died.
     */
    void binderDied();
}
