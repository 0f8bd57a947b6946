/*
 * Turning off the expanded hint in init keeps the floating label in its collapsed place, and the
 * generated overloads let XML inflation call the two-argument constructor with the theme's
 * textInputStyle.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * TextInputLayout whose hint always stays collapsed above the field, also while it is empty.
 */
class CollapsedHintTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.textInputStyle
) : TextInputLayout(context, attrs, defStyleAttr) {

    init {
        isExpandedHintEnabled = false
    }
}
