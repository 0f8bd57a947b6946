/*
 * An Observer that passes only non-null values to onNonNullChanged. Null emissions are ignored.
 */
package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.Observer

abstract class NonNullObserver<T> : Observer<T> {

    override fun onChanged(value: T) {
        value?.let { onNonNullChanged(it) }
    }

    abstract fun onNonNullChanged(t: T)
}
