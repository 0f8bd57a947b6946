/*
 * Two icon choices, each mapped to an Android resource id, resolved to text through a Context.
 */
package at.torvaria.mapboxlibrary.iconpicker

import android.content.Context
import at.torvaria.mapboxlibrary.R

class IconPicker {
    enum class Icons{
        Stop,
        Start;

        val stringRes: Int
            get() {
              return when(this){
                 Stop -> R.drawable.ic_pfeil_unten
                 Start -> R.string.info
             }
            }

        /**
         * Resource lookup happens at call time, so a Context is needed each time.
         */
        fun toString(context: Context): String{
            return context.getString(stringRes)
        }
    }
}
