/*
 * Wraps a click listener so that a click is dropped if it comes within debounceTime milliseconds
 * of the last accepted click.
 */
package at.torvaria.baselibrary.extenstion

import android.os.SystemClock
import android.view.View

fun View.setOnClickListenerWithDebounce(debounceTime: Long = 1200L, l: View.OnClickListener) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else l.onClick(v)

            // Reached only after an accepted click, so dropped clicks do not extend the wait.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
