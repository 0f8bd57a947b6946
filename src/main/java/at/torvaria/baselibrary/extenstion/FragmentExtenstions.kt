/*
 * Returns the fragment's view, or throws IllegalStateException naming the fragment when null.
 */
package at.torvaria.baselibrary.extenstion

import android.view.View
import androidx.fragment.app.Fragment

fun Fragment.requireView(): View{
    return view ?: throw IllegalStateException("Fragment $this not attached to an view.")
}
