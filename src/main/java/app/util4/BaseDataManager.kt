package app.util4

import android.util.Log

open class BaseDataManager<T>: ObservableValue<T>() {

    var value : T? = null

    override fun update(value: T?, ui: Boolean): Boolean {
        // Equal values are dropped, so listeners run only on a change.
        if(value == this.value) return false
        this.value = value
        return super.update(value, ui)
    }

    fun getData(): T? = value

    /** Stores data and tells the watchers when it differs from the current value. */
    fun setData(data: T?): Boolean = update(data, false)

    /** Replaces the value without telling the watchers. */
    fun resetData(data: T?) {
        this.value = data
    }

    override fun registerListener(watcher: ValueWatcher<T>) {
        val value = value
        Log.i("UpdateWatcher","registUpdateListener ${value} ${watcher}")
        // A non-null value is delivered at once, and the watcher is still kept for later updates.
        if(value != null) {
            watcher.accept(value)
        }
        super.registerListener(watcher)
    }

}
