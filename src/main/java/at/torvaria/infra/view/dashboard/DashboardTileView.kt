/*
 * Dashboard tile that inflates its layout and then applies the title, icon and card colour given
 * as XML attributes; setTitle can replace the title later.
 */
package at.torvaria.infra.view.dashboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.R
import at.torvaria.infra.databinding.LayoutDashboardTileBinding

class DashboardTileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = LayoutDashboardTileBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.DashboardTileView, 0, 0)

        binding.textViewTitle.text = ta.getString(R.styleable.DashboardTileView_titleValue)

        val imageDrawable = ta.getDrawable(R.styleable.DashboardTileView_iconValue)
        // Without an iconValue the image the layout already has stays in place.
        imageDrawable?.let {
            binding.imageViewRoot.setImageDrawable(imageDrawable)
        }

        // -0x1 is the ARGB int for opaque white and stands for "no colour given", so an explicit
        // white colourValue also leaves the card background unchanged.
        val color =  ta.getColor(R.styleable.DashboardTileView_colorValue, -0x1)
        if (color != -0x1) {
            binding.cardNormal.setCardBackgroundColor(color)
        }
    }

    fun setTitle(text: String?) {
        binding.textViewTitle.text = text
    }
}
