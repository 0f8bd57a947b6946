/*
 * Header view whose content is one layout inflated into this ConstraintLayout when it is
 * constructed; it adds no methods or state beyond that binding.
 */
package at.torvaria.infra.view.dashboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.databinding.LayoutContwisehomeHeaderBinding

class ContwiseHomeHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutContwisehomeHeaderBinding.inflate(LayoutInflater.from(context), this, true)
}
