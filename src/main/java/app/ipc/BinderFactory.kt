package app.ipc

import android.os.IBinder
import android.os.IInterface

/**
 * How BinderRegistry makes one shared interface: create() builds the local implementation in the
 * process that owns the data, wrap() turns a binder received from that process into the interface.
 */
interface BinderFactory<T : IInterface> {
    fun create(): T

    fun wrap(binder: IBinder?): T
}
