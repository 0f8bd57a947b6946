/*
 * Custom row that inflates a header layout into itself, sets the title text and an optional title
 * color from XML attributes when built, and rotates the expand button to show whether the section
 * is open. Callers call animateFold with the new state, and fillAfter keeps the button at its
 * final angle between calls.
 */
package at.torvaria.infra.view.serviceobject

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.R
import at.torvaria.infra.databinding.LayoutSwitchHeaderBinding

class SwitchRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot true makes the inflated views children of this layout, so tvTitle and btnExpand
     * exist by the time init runs.
     */
    private val binding: LayoutSwitchHeaderBinding = LayoutSwitchHeaderBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        val typedAttrArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.SwitchRowView, 0, 0
        )
        // Index 1: title text, index 0: title color resource
        binding.tvTitle.text = typedAttrArray.getString(1)

        // getResourceId returns the default 0 when the attribute is not set, so 0 means the
        // layout's own text color stays.
        val titleColor = typedAttrArray.getResourceId(0, 0)
        if (titleColor != 0) {
            binding.tvTitle.setTextColor(context.resources.getColor(titleColor, context.theme))
        }
    }

    /**
     * collapse false turns the button from 0 to 180 degrees and true turns it from 180 back to 0,
     * each around the button's centre (0.5 of its own width and height).
     */
    fun animateFold(collapse: Boolean) {
        val rotate: RotateAnimation
        if (!collapse) {
            rotate = RotateAnimation(
                0.0f,
                180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = 250
            rotate.interpolator = LinearInterpolator()
            // Without fillAfter the button would snap back to its starting angle once the 250 ms
            // rotation ends.
            rotate.fillAfter = true
            rotate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding.btnExpand.startAnimation(rotate)
        } else {
            // The rotation always starts at 180, not at the button's current angle, so it matches
            // only after an expand call has left the button at 180.
            rotate = RotateAnimation(
                180.0f,
                0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = 250
            rotate.interpolator = LinearInterpolator()
            rotate.fillAfter = true
            rotate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding.btnExpand.startAnimation(rotate)
        }
    }
}
