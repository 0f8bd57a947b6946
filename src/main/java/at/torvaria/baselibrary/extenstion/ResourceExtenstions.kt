/*
 * Loads a themed drawable from a nullable resource id and returns null when the id is null.
 */
package at.torvaria.baselibrary.extenstion

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.res.ResourcesCompat

@Throws(Resources.NotFoundException::class)
fun Resources.getDrawable(id: Int?, theme: Resources.Theme?): Drawable? =
        if (id == null) {
            null
        } else {
            // The smart-cast Int id makes this call resolve to the member Resources.getDrawable,
            // not this extension. Before Lollipop, ResourcesCompat is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDrawable(id, theme)
            } else {
                ResourcesCompat.getDrawable(this, id, theme)
            }
        }
