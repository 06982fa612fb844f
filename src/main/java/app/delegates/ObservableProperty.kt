/*
 * Holds one value behind a property delegate and wraps each write in two overridable hooks.
 * setValue asks beforeChange first, and only on true stores the value and then calls afterChange
 * with the old and new values. By default every write is accepted and nothing runs afterward, and
 * thisRef is ignored.
 */
package app.delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

public abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {

    //--------------------------------------------------------------------------------
    // PROPERTY - value
    //--------------------------------------------------------------------------------
    private var value: V =
        initialValue

    //--------------------------------------------------------------------------------
    // IMPL - getValue
    //--------------------------------------------------------------------------------
    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    //--------------------------------------------------------------------------------
    // IMPL - setValue
    //--------------------------------------------------------------------------------
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // The old value is captured before the write so afterChange still sees it. For example,
        // when holding 1, a rejected write of 2 leaves 1 in place and afterChange never runs.
        val oldValue = this.value
        if(!beforeChange(property, oldValue, value)) {
            return
        }
        // The value is stored before afterChange runs, so reading the property inside that hook
        // returns the new value. Equal values are not filtered out, so the hooks run on every
        // write.
        this.value = value
        afterChange(property,oldValue,value)
    }

    //--------------------------------------------------------------------------------
    // FUNCTION - afterChange
    //--------------------------------------------------------------------------------
    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {

    }

    //--------------------------------------------------------------------------------
    // FUNCTION - beforeChange
    //--------------------------------------------------------------------------------
    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean =
        true

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }

}
