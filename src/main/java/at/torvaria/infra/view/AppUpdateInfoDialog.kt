/*
 * The dialog's content is built once in the constructor from a view-binding layout, so the buttons
 * exist before callers attach listeners through the two setters. The window background is cleared,
 * links in the HTML text are made clickable, and back press or outside taps cannot dismiss the
 * dialog.
 */
package at.torvaria.infra.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import at.torvaria.infra.R
import at.torvaria.infra.databinding.LayoutCustomdialogAppupdateBinding

/**
 * Non-cancelable dialog informing about an available app update,
 * with an update button and an optional skip button.
 */
class AppUpdateInfoDialog(context: Context) : Dialog(context) {

    private val binding: LayoutCustomdialogAppupdateBinding

    var showSkipButton: Boolean = false
        set(value) {
            field = value
            // GONE removes the button from the layout instead of leaving a gap. The setter is not
            // run at construction, so until it is assigned the layout's own visibility applies.
            binding.buttonSkip.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        val inflater = LayoutInflater.from(context)
        binding = LayoutCustomdialogAppupdateBinding.inflate(inflater)

        // A transparent window lets the layout's own background shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)

        // Without LinkMovementMethod, links in the HTML text below would render but not respond to
        // taps.
        binding.tvText.movementMethod = LinkMovementMethod.getInstance()

        // The dialog cannot be dismissed by back or outside taps, so it only closes through the
        // buttons' listeners.
        this.setCancelable(false)
        binding.tvText.text = Html.fromHtml(context.getString(R.string.appUpdate_infoAlert_text))

        binding.topIcon.setImageResource(R.drawable.ic_icon_button_update)
    }

    fun setClickListenerByUpdateButton(l: View.OnClickListener) {
        binding.buttonUpdate.setOnClickListener(l)
    }

    fun setClickListenerBySkipButton(l: View.OnClickListener) {
        binding.buttonSkip.setOnClickListener(l)
    }
}
