/*
 * Gives activities a view binding that the subclass builds in inflateBinding; onCreate sets it as
 * the content view. Code that needs the binding earlier passes a callback to getBindingAsync,
 * which ViewBindingCallback queues in a copy-on-write list. onCreate runs every queued callback
 * once the binding exists, and onDestroy empties the queue and drops the binding.
 */
package at.torvaria.baselibrary.customviewcontroller

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseLKodeinAppCompatActivity<T:ViewBinding>:KodeinAppCompatActivity() {

    private var _binding: T? = null
    /**
     * Throws NullPointerException before onCreate has inflated the binding or after onDestroy; use
     * getBindingAsync when the timing is unsure.
     */
    val binding: T
        get() = _binding!!

    private var viewCallback = ViewBindingCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = inflateBinding()
        setContentView(_binding?.root)
        // Runs after setContentView, so queued callbacks get a binding that is already the content
        // view.
        viewCallback.onViewReady(binding)
    }

    /**
     * Passes the binding to the callback right away if it already exists,
     * otherwise as soon as it has been inflated in onCreate.
     */
    fun getBindingAsync(callback: (T)->Unit) {
        // Checks the backing field rather than binding, so this never throws; before onCreate the
        // callback is queued instead.
        if(_binding != null)
            callback(binding)
        else
            viewCallback.addOnViewBindingIsReadyCallback(object : OnViewBindingCallback<T> {
                override fun onViewIsReady(binding: T) {
                    callback(binding)
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        viewCallback.clear()
        _binding = null
    }

    /**
     * Inflate the base binding and return it
     */
    protected abstract fun inflateBinding(): T


    private inner class ViewBindingCallback {
        private val callbackList = CopyOnWriteArrayList<OnViewBindingCallback<T>>()

        internal fun addOnViewBindingIsReadyCallback(callback: OnViewBindingCallback<T>) {
            callbackList.add(callback)
        }

        internal fun onViewReady(binding: T) {
            if(callbackList.isNotEmpty())
                for( callback in callbackList) {
                    callback.onViewIsReady(binding)
                }
        }

        fun clear() {
            callbackList.clear()
        }
    }

    interface OnViewBindingCallback<T:ViewBinding>{
        fun onViewIsReady(binding: T)
    }

}
