/*
 * Shows an empty-state placeholder made of an image and a title, inflated from
 * LayoutEmptyInfoBinding into this ConstraintLayout. Both are first set from XML attributes and
 * can later be changed through setIconDrawable and text.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.R
import at.torvaria.infra.databinding.LayoutEmptyInfoBinding

class EmptyInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: LayoutEmptyInfoBinding =
            LayoutEmptyInfoBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Index 1 is read as the title string and index 0 as the drawable. A missing drawable leaves
     * the layout's own image in place, while a missing title sets the text to null.
     */
    init {
        attrs.let {
            val typedArray = context.theme.obtainStyledAttributes(it, R.styleable.EmptyInfoView, 0, 0)

            // Attribute indices within R.styleable.EmptyInfoView
            binding.textViewTitle.text = typedArray.getString(1)
            typedArray.getDrawable(0)?.let { drawable ->
                binding.imageViewRoot.setImageDrawable(drawable)
            }
        }
    }

    fun setIconDrawable(drawable: Drawable?) {
        binding.imageViewRoot.setImageDrawable(drawable)
    }

    var text : String
        get() = binding.textViewTitle.text.toString()
        set(newValue) {
            binding.textViewTitle.text = newValue
        }
}
