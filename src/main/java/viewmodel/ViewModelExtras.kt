/*
 * Typed key-value extras; EmptyExtras returns null for every key and ignores its values map.
 */
package viewmodel

abstract class ViewModelExtras {

    val values = mutableMapOf<ExtrasKey<*>, Any?>()

    abstract operator fun <T> get(key: ExtrasKey<T>): T?

    object EmptyExtras : ViewModelExtras() {
        override fun <T> get(key: ExtrasKey<T>): T? {
            return null
        }
    }

    interface ExtrasKey<T>
}
