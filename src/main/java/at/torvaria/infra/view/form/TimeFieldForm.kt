/*
 * Shows a 24-hour time as HH:mm that the user picks from a Material time picker dialog instead of
 * typing. selectedHour and selectedMinute hold the state; the picker's confirm button, the delete
 * button and the time setter each write them and redraw the text. The host must assign
 * fragmentManager before the user taps the field, because openTimePicker needs it to show the
 * dialog. Styled attributes supply only the hint and the enabled state.
 */
package at.torvaria.infra.view.form

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ViewFormDatefieldBinding
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat

class TimeFieldForm
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: ViewFormDatefieldBinding
    private var timePicker: MaterialTimePicker? = null
    // Starts at 0:00. Delete also returns to this value, so time reads the same for a cleared
    // field and for midnight.
    private var selectedHour: Int = 0;
    private var selectedMinute: Int = 0
    private var hint: String? = null;
    var fragmentManager: FragmentManager? = null;

    init {
        this.binding = ViewFormDatefieldBinding.inflate(LayoutInflater.from(context), this, true)

        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        var typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DateFieldForm,
            0,
            0
        )

        // This styleable puts the enabled flag at index 1 and the hint at index 0.
        val isEnabled = typedArray.getBoolean(1, true)

        if(!isEnabled) {
            binding.editText.isEnabled = false
            binding.inputLayout.isEnabled = false
        }

        val hint = typedArray.getString(0)

        binding.inputLayout.hint = hint
        // With no key listener and TYPE_NULL, the keyboard cannot edit the text, so it changes
        // only through the picker, the delete button and the time setter.
        binding.editText.setKeyListener(null)
        binding.editText.inputType = InputType.TYPE_NULL

        // A tap on a field that is already focused raises no focus change, so this listener
        // handles repeat taps while the focus listener below handles the first one.
        binding.editText.setOnClickListener {
            openTimePicker()
        }

        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                openTimePicker()
            }
        }

        // Resets to 00:00 and displays that time rather than clearing the text, then hides the
        // button until a time is confirmed or set again.
        binding.btnDelete.setOnClickListener {
            selectedMinute = 0
            selectedHour = 0
            binding.btnDelete.visibility = GONE
            binding.editText.setText(String.format("%02d:%02d", selectedHour, selectedMinute))
        }
    }

    fun setHint(text: CharSequence?) {
        binding.inputLayout.hint = text
    }

    private fun openTimePicker() {
        // Copying to a local allows the smart cast after the null check; with no FragmentManager a
        // tap does nothing.
        val fm = fragmentManager

        if(fm != null) {
            // Each opening builds a new picker that starts at the current selection, so the dialog
            // shows the last confirmed or set time.
            val builder = MaterialTimePicker.Builder()
                .setHour(selectedHour)
                .setMinute(selectedMinute)
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            timePicker = builder.build()

            timePicker!!.addOnPositiveButtonClickListener {
                // Only a confirm updates the state, so dismissing the dialog keeps the previous
                // time; hour 9 and minute 5 render as 09:05.
                selectedHour = timePicker!!.hour
                selectedMinute = timePicker!!.minute
                binding.editText.setText(String.format("%02d:%02d", selectedHour, selectedMinute))
                binding.btnDelete.visibility = VISIBLE
            }

            timePicker!!.show(fm, "TIME_RANGE_PICKER")
        }
    }

    // The setter stores the pair without checking ranges and shows it, e.g. Pair(14, 30) becomes
    // 14:30, then reveals the delete button.
    var time: Pair<Int, Int>
        get() = Pair(selectedHour, selectedMinute)
        set(value) {
            selectedHour = value.first
            selectedMinute = value.second
            binding.editText.setText(String.format("%02d:%02d", selectedHour, selectedMinute))
            binding.btnDelete.visibility = VISIBLE
        }
}
