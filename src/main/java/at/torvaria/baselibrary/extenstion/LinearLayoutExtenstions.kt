/*
 * Adds views to a LinearLayout after first detaching them from any current ViewGroup parent, so a
 * view that is still attached does not make addView fail.
 */
package at.torvaria.baselibrary.extenstion

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.util.ArrayList

/**
 * Views are added in list order.
 */
fun LinearLayout.addViewsSafely(viewList: ArrayList<View>) {
    viewList.forEach {
        (it.parent as? ViewGroup)?.removeView(it)
        addView(it)
    }
}

fun LinearLayout.addViewSafely(child: View) {
    (child.parent as? ViewGroup)?.removeView(child)
    addView(child)
}
