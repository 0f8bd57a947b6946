/*
 * Observer that does nothing with each value it receives.
 */
package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.Observer

class DDObserver<T> : Observer<T> {
    override fun onChanged(value: T) {}
}
