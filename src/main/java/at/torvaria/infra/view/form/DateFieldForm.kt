/*
 * Date field that cannot be typed into: tapping or focusing it opens a Material date picker, and
 * the chosen day is shown as dd.MM.yyyy beside a delete button that clears it. The date property,
 * the picker's OK callback and the delete button all write seletedDate, and each one also updates
 * the text and the button's visibility. A fragmentManager must be assigned before the user taps,
 * because the picker can only be shown through it.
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
import com.google.android.material.datepicker.MaterialDatePicker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFieldForm @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var binding = ViewFormDatefieldBinding.inflate(LayoutInflater.from(context), this, true)
    private var seletedDate: Date? = null
    var fragmentManager: FragmentManager? = null
        set(value) {
            if (field != value) {
                field = value
            }
        }
    private var datePicker: MaterialDatePicker<Long>? = null

    private var hint: String? = null
        set(value) {
            if (field != value) {
                field = value
            }
        }

    var date: Date?
        get() = seletedDate
        set(value) {

            seletedDate = value

            if (seletedDate != null) {
                val newdate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(seletedDate!!)
                binding.editText.setText(newdate)

                binding.btnDelete.visibility = VISIBLE
            } else {
                binding.btnDelete.visibility = GONE
                binding.editText.setText("")

            }
        }


    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.DateFieldForm, 0, 0)
        val input = ta.getBoolean(R.styleable.DateFieldForm_dateInputEnabled, true)
        if (!input) {
            binding.editText.isEnabled = false
            binding.inputLayout.isEnabled = false
        }

        val hint = ta.getString(R.styleable.DateFieldForm_dateFieldHint)

        binding.inputLayout.hint = hint

        // With no key listener and no input type the keyboard cannot edit the text, so it changes
        // only through the picker, the date setter or the delete button.
        binding.editText.keyListener = null
        binding.editText.inputType = InputType.TYPE_NULL

        binding.editText.setOnClickListener {
            openDatePicker()
        }

        // Focus also opens the picker, so moving focus into the field by any means shows it.
        binding.editText.setOnFocusChangeListener { view, hasFocus->
            if (hasFocus) {
                openDatePicker()
            }
        }

        binding.btnDelete.setOnClickListener {
            seletedDate = null
            binding.btnDelete.visibility = GONE
            binding.editText.setText("")
        }
    }

    fun setHint(text: CharSequence?) {
        return binding.inputLayout.setHint(text)
    }

    private fun openDatePicker() {
        // Without a FragmentManager the picker cannot be shown, so taps do nothing.
        if (fragmentManager == null) {
            return
        }

        //dialog theme and title
        val builder = MaterialDatePicker.Builder.datePicker()
                .setTheme(R.style.MyMaterialCalendarTheme)
                .setTitleText(hint)



        // Preselects the field's date in the picker; the picker's selection is midnight UTC of
        // that day.
        seletedDate?.let {
            // Example at UTC+1: local midnight of 5 May is 4 May 23:00 UTC, and adding the
            // 3,600,000 ms offset gives 5 May 00:00 UTC.
            builder.setSelection(it.time + TimeZone.getDefault().getOffset(it.time))
        }

        // A new picker is built on each open, so OK listeners never pile up on one instance.
        datePicker = builder.build()

        //clicked on ok btn
        datePicker?.addOnPositiveButtonClickListener {
            // The picker gives midnight UTC of the picked day; the field keeps midnight of that
            // day in the device zone.
            seletedDate = Date(it - TimeZone.getDefault().getOffset(it))
            val newdate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(seletedDate!!)
            binding.editText.setText(newdate)
            binding.btnDelete.visibility = VISIBLE
        }

        datePicker?.show(fragmentManager!!,"DATE_RANGE_PICKER")
    }


}
