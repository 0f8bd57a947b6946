/*
 * Holds the last response a strategy reported, an outdated flag, and a LiveData of listener
 * events. Strategy writes to it through the internal on methods, and UI code reads it through
 * observe.
 */
package at.torvaria.library.storehouse.task

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.model.Response

class Task<T> {

    private var _value: Response<out T>? = null
    private val _livedata = MutableLiveData<ResponseListener<T>?>()
    private var _outOfDate = false

    @Suppress("UNCHECKED_CAST")
    val value: Response<T>? get() = _value as Response<T>?

    fun isOutOfDate() = _outOfDate

    fun observe(owner: LifecycleOwner, observe: (ResponseListener<T>?) -> Unit) {
        _livedata.observe(owner) {
            observe(it)
        }
    }

    /**
     * The response is stored before the event is emitted, so observers reading value see the new
     * response.
     */
    internal fun on(newEvent: ResponseListener<T>, response: Response<out T>) {
        _value = response
        _livedata.value = newEvent
    }

    internal fun on(newEvent: ResponseListener<T>) {
        _livedata.value = newEvent
    }

    fun markAsOutdated() {
        synchronized(this) {
            _outOfDate = true
        }
    }

    fun markAsUpdated() {
        synchronized(this) {
            _outOfDate = false
        }
    }

    /**
     * Clears the stored response under the lock, then posts null. Observers receive null on the
     * main thread later, and this call may come from any thread.
     */
    fun delete() {
        synchronized(this) {
            _value = null
        }
        _livedata.postValue(null)
    }
}
