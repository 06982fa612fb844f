/*
 * Maps an interface's class name to a factory that either creates a local implementation or wraps
 * a binder. StateHolder is the only interface registered: create builds a DevicePropCache, and
 * wrap goes through Stub.asInterface.
 */
package app.ipc

import android.os.IBinder
import android.os.IInterface
import android.util.ArrayMap
import app.state.DevicePropCache
import app.state.StateHolder

object BinderRegistry {
    val services: ArrayMap<String, BinderFactory<out IInterface>>

    init {
        val map = ArrayMap<String, BinderFactory<out IInterface>>()
        map.put(StateHolder::class.java.name, object : BinderFactory<IInterface> {
            override fun create(): IInterface {
                return DevicePropCache()
            }

            override fun wrap(binder: IBinder?): IInterface {
                return StateHolder.Stub.asInterface(binder)
            }
        })
        this.services = map
    }
}
