/*
 * Factory functions that build ReadWriteProperty delegates for Kotlin's by keyword. observable and
 * vetoable turn a lambda into the change hook of an anonymous subclass, so callers get that
 * behaviour without writing a class.
 */
package app.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

public object ObservableDelegates {

    public inline fun <V> notNull(): ReadWriteProperty<Any?, V> =
        NotNullProperty<V>()

    /**
     * crossinline is needed because the lambda runs inside the anonymous object's override, not
     * directly in the inline body.
     */
    public inline fun <V> observable(
        initialValue: V,
        crossinline onChange: (property: KProperty<*>, oldValue: V, newValue: V) -> Unit
    ): ReadWriteProperty<Any?, V> =
        object : AfterChangeProperty<V>(initialValue) {
            override fun afterChange(property: KProperty<*>, oldValue: V, newValue: V)
                    = onChange(property, oldValue, newValue)
        }

    public inline fun <V> vetoable(
        initialValue: V,
        crossinline onChange: (property: KProperty<*>, oldValue: V, newValue: V) -> Boolean
    ): ReadWriteProperty<Any?, V> =
        object : VetoableProperty<V>(initialValue) {
            override fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V)
                    = onChange(property, oldValue, newValue)
        }

}
