/*
 * Wraps an inflated view binding in a dialog that the back key and outside taps cannot close. The
 * init block centers the message view and makes its links tappable; callers then fill the title,
 * message and buttons through setters before showing it. Each button setter makes its view visible
 * and attaches the caller's listener, and the remove methods hide the two main buttons again.
 */
package at.torvaria.infra.view.map

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import at.torvaria.infra.R
import at.torvaria.infra.databinding.CustomSyncDialogBinding

class CustomSyncDialog(context: Context, style: CustomDialogButtonStyle = CustomDialogButtonStyle.normal) : Dialog(context) {
    private val binding: CustomSyncDialogBinding = CustomSyncDialogBinding.inflate(LayoutInflater.from(context))

    init {
        // A transparent window background means that only the layout itself is drawn, with no
        // default dialog frame behind it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)
        // With cancel disabled, the dialog closes only through a listener that dismisses it or
        // through the icon added by showCloseImage.
        setCancelable(false)

        // Without this movement method, links from setHtmlText would display but ignore taps.
        binding.tvText.movementMethod = LinkMovementMethod.getInstance()
        binding.tvText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        binding.tvText.setLinkTextColor(context.resources.getColor(R.color.linkBlue))
    }
    
    fun setTitleText(text: Int) {
        binding.tvTitle.setText(text)
    }
    
    fun setText(text: Int) {
        binding.tvText.setText(text)
    }
    
    fun setHtmlText(text: Int) {
        // The string resource is parsed as HTML, so markup such as anchors becomes spans that the
        // link color and movement method from init act on.
        binding.tvText.text = Html.fromHtml(context.getString(text))
    }

    fun setNegativeButton(text: Int, listener: View.OnClickListener) {
        binding.buttonNegative.visibility = View.VISIBLE
        binding.buttonNegative.setText(text)
        binding.buttonNegative.setOnClickListener(listener)
    }

    fun setPositiveButton(text: Int, listener: View.OnClickListener) {
        binding.buttonPositive.visibility = View.VISIBLE
        binding.buttonPositive.setText(text)
        binding.buttonPositive.setOnClickListener(listener)
    }

    /**
     * This setter and the next two take a literal String, unlike the main buttons, which take
     * resource ids.
     */
    fun setProtocolCollectionButton(text: String, listener: View.OnClickListener) {
        binding.tvProtocolcollection.visibility = View.VISIBLE
        binding.tvProtocolcollection.text = text
        binding.tvProtocolcollection.setOnClickListener(listener)
    }

    fun setProtocolButton(text: String, listener: View.OnClickListener) {
        binding.tvProtocol.visibility = View.VISIBLE
        binding.tvProtocol.text = text
        binding.tvProtocol.setOnClickListener(listener)
    }

    fun setRoadblockButton(text: String, listener: View.OnClickListener) {
        binding.tvRoadblock.visibility = View.VISIBLE
        binding.tvRoadblock.text = text
        binding.tvRoadblock.setOnClickListener(listener)
    }

    fun setTaskText(text: String) {
        binding.tvTasks.setText(text)
        binding.tvTasks.visibility = View.VISIBLE
    }

    fun setSuccessText() {
        // This overwrites whatever message setText or setHtmlText placed earlier.
        binding.tvText.setText(R.string.refreshDataSuccess)
    }

    /**
     * The dialog is not cancelable, so the close icon at the end of the title is the way out
     * once the buttons are removed.
     */
    fun showCloseImage() {
        binding.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nav_close, 0)
        // The listener sits on the whole title view, so a tap anywhere on the title dismisses the
        // dialog, not only a tap on the icon.
        binding.tvTitle.setOnClickListener { dismiss() }
    }

    fun removeNegativeButton() {
        // GONE, unlike INVISIBLE, also frees the button's space in the layout.
        binding.buttonNegative.visibility = View.GONE
    }

    fun removePositiveButton() {
        binding.buttonPositive.visibility = View.GONE
    }
}
