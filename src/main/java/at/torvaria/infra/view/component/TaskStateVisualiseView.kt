/*
 * Shows a step number and a progress bar worked out from a total and a current step.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.databinding.LayoutTaskstateVisualiseBinding

class TaskStateVisualiseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = LayoutTaskstateVisualiseBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * A total or current step that truncates to zero becomes 1, so 0.5 counts as step 1 and the
     * ratio never divides by zero. Example: total 4 and current 3 show "3", a weightSum of 0.75, a
     * bar max of 4 and progress 3, set without animation.
     */
    fun setData(total: Float, currentStep: Float) {
        var steps: Number = total
        var current: Number = currentStep
        if (total.toInt() == 0) {
            steps = 1
        }

        if (currentStep.toInt() == 0) {
            current = 1
        }

        binding.workProtocolTitle.text = current.toInt().toString()

        binding.linearLayout1.weightSum = current.toFloat() / steps.toFloat()

        binding.progress1.max = steps.toInt()
        binding.progress1.setProgress(current.toInt(), false)
    }
}
