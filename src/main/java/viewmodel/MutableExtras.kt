/*
 * Starts with a copy of the given extras' entries, then supports typed put and unchecked typed
 * reads.
 */
package viewmodel

class MutableExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras) : ViewModelExtras() {

    init {
        values.putAll(initialExtras.values)
    }

    override fun <T> get(key: ExtrasKey<T>): T? {
        return values[key] as T?
    }

    fun <T> put(key: ExtrasKey<T>, value: T) {
        values[key] = value
    }

}
