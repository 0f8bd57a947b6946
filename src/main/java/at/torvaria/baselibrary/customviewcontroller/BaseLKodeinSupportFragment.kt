/*
 * Lets fragment code wait for the fragment's root view. getViewAsync runs its callback at once
 * when a view exists, otherwise FragmentViewCallback queues it. onViewCreated then runs every
 * queued callback with the new view. Callbacks stay in the list after running, so they run again
 * on each later onViewCreated of the same instance.
 */
package at.torvaria.baselibrary.customviewcontroller

import android.os.Bundle
import android.view.View
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import java.util.concurrent.CopyOnWriteArrayList

open class BaseLKodeinSupportFragment: KodeinSupportFragment() {

    private var viewCallback = FragmentViewCallback()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewCallback.onViewReady(view)
    }

    /**
     * Passes the fragment view to the callback right away if it already exists,
     * otherwise as soon as onViewCreated has been called.
     */
    fun getViewAsync(callback: (View)->Unit) {
        // view is null before onViewCreated and after the view is destroyed, so requireView below
        // does not throw here.
        if(view != null) {
            callback(requireView())
        } else {
            viewCallback.addOnMenuReadyCallback(object : OnFragmentViewIsCreateCallback {
                override fun onViewIsReady(view: View) {
                    callback(view)
                }
            })
        }
    }

    private inner class FragmentViewCallback {
        private val onViewReadyCallbackList = CopyOnWriteArrayList<OnFragmentViewIsCreateCallback>()

        internal fun addOnMenuReadyCallback(callback: OnFragmentViewIsCreateCallback) {
            onViewReadyCallbackList.add(callback)
        }

        /**
         * The list is copy-on-write, so a callback that registers another one during this loop
         * does not disturb the iteration.
         */
        internal fun onViewReady(view: View) {
            if(onViewReadyCallbackList.size > 0) {
                for(callback in onViewReadyCallbackList) {
                    callback.onViewIsReady(view)
                }
            }
        }

        fun clear() {
            onViewReadyCallbackList.clear()
        }
    }

    interface OnFragmentViewIsCreateCallback {
        fun onViewIsReady(view: View)
    }

}
