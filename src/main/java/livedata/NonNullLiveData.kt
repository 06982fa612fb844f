/*
 * Holds a LiveData that starts with a non-null value; getValue asserts non-null with !!, so a null
 * read throws.
 */
package livedata

import androidx.lifecycle.LiveData

/**
 * 值不可空的LiveData
 */
class NonNullLiveData<T : Any>(value: T) : LiveData<T>(value) {

    override fun getValue(): T = super.getValue()!!

    override fun postValue(value: T) {
        super.postValue(value)
    }

    override fun setValue(value: T) {
        super.setValue(value)
    }
}
