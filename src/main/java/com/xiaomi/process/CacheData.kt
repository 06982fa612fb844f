/*
 * Holds a map from service class name to interface object and carries it between processes as a
 * Parcelable. The no-argument constructor fills the map from every creator in
 * BinderRegistry.services and marks the data SOURCE_LOCAL. writeToParcel writes a count followed
 * by name and binder pairs. The Parcel constructor reads them back in the same order, wraps each
 * binder through the registry entry of the same name, and marks the result SOURCE_REMOTE.
 */
package com.xiaomi.process

import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.bluetooth.util.AppContext
import app.ipc.BinderRegistry
import process.ProcessNameUtil

class CacheData : Parcelable {
    val binders: MutableMap<String, IInterface> = HashMap()
    val source: Byte

    constructor(parcel: Parcel) {
        val processName = ProcessNameUtil.getProcessName(AppContext.get())
        // The count must equal the number of pairs that writeToParcel wrote, and each pair is read
        // as a name followed by a binder. A name with no registry entry in the reading process
        // makes the !! throw a NullPointerException.
        val size = parcel.readInt()
        Log.i(TAG, "readBinder $size $processName")
        repeat(size) {
            // 读取类名
            val name = parcel.readString()!!
            // 读取对应的实现binder
            val binderObject = parcel.readStrongBinder()
            // 将它转换为自己的api
            val asInterface = BinderRegistry.services[name]!!.wrap(binderObject)
            binders[name] = asInterface
        }
        // SOURCE_REMOTE is what ProcessDataShareManager checks so that a process holding proxies
        // never answers a CREATE_ACTION request.
        source = SOURCE_REMOTE
    }

    constructor() {
        BinderRegistry.services.forEach { (name, creator) ->
            binders[name] = creator.create()
        }
        source = SOURCE_LOCAL
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(binders.size)
        binders.forEach { (name, binder) ->
            // 写入类名
            parcel.writeString(name)
            // 写入实现binder
            parcel.writeStrongBinder(binder.asBinder())
        }
    }

    companion object {
        const val SOURCE_LOCAL: Byte = 0x01.toByte()
        const val SOURCE_REMOTE: Byte = 0x02.toByte()
        const val TAG = "CacheData"

        @JvmField
        val CREATOR: Parcelable.Creator<CacheData> = object : Parcelable.Creator<CacheData> {
            override fun createFromParcel(parcel: Parcel): CacheData {
                return CacheData(parcel)
            }

            override fun newArray(size: Int): Array<CacheData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
