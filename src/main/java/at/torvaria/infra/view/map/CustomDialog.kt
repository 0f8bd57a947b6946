/*
 * Shows a modal dialog built from one of two view-binding layouts, chosen once at construction by
 * the button style. Every setter checks the binding's runtime type and applies the same change to
 * the matching layout, so both layouts must expose tvText, tvTitle, topIcon, buttonPositive and
 * buttonNegative. Callers construct the dialog, call setters with resource IDs, then show it.
 * Since it cannot be cancelled, closing it is left to the caller's button listeners.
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
import androidx.annotation.ColorRes
import androidx.viewbinding.ViewBinding
import at.torvaria.infra.R
import at.torvaria.infra.databinding.CustomDialogBinding
import at.torvaria.infra.databinding.CustomDialogVerticalBinding

class CustomDialog @JvmOverloads constructor(context: Context, style: CustomDialogButtonStyle = CustomDialogButtonStyle.normal) : Dialog(context) {

    /**
     * Holds one of the two generated binding types and is assigned in init for both enum values;
     * the setters cast it back to its concrete type.
     */
    private lateinit var binding: ViewBinding

    init {
        val inflater = LayoutInflater.from(context)
        if (style == CustomDialogButtonStyle.normal) {
            binding = CustomDialogBinding.inflate(inflater)

        } else if (style == CustomDialogButtonStyle.vertical) {
            binding = CustomDialogVerticalBinding.inflate(inflater)
        }
        // A transparent window background lets the inflated layout define the visible shape
        // instead of the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)
        // Back presses and outside touches do not close the dialog, so it stays open until code
        // dismisses it.
        setCancelable(false)

        // LinkMovementMethod makes links in the body text clickable, which setHtmlText relies on
        // for anchors; the body is also centred, and links take the linkBlue colour.
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).tvText.movementMethod = LinkMovementMethod.getInstance()

            (binding as CustomDialogBinding).tvText.textAlignment = View.TEXT_ALIGNMENT_CENTER

            (binding as CustomDialogBinding).tvText.setLinkTextColor(context.resources.getColor(R.color.linkBlue))
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).tvText.movementMethod = LinkMovementMethod.getInstance()

            (binding as CustomDialogVerticalBinding).tvText.textAlignment = View.TEXT_ALIGNMENT_CENTER

            (binding as CustomDialogVerticalBinding).tvText.setLinkTextColor(context.resources.getColor(R.color.linkBlue))
        }

    }

    /**
     * Takes a string resource ID, not a literal string, and shows it as plain body text.
     */
    fun setText(text: Int) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).tvText.setText(text)
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).tvText.setText(text)
        }
    }

    /**
     * Loads the string resource and parses it as HTML, so markup such as bold or anchors renders,
     * and anchors respond to taps through the movement method set in init.
     */
    fun setHtmlText(text: Int) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).tvText.setText(Html.fromHtml(context.getString(text)))
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).tvText.setText(Html.fromHtml(context.getString(text)))
        }
    }

    /**
     * Shows the given drawable resource in the icon above the title.
     */
    fun setTopIcon(icon: Int) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).topIcon.setImageResource(icon)
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).topIcon.setImageResource(icon)
        }
    }

    /**
     * GONE removes the icon from layout, so it takes no space.
     */
    fun hideTopIcon() {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).topIcon.visibility = View.GONE
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).topIcon.visibility = View.GONE
        }
    }

    fun setTitleText(text: Int) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).tvTitle.setText(text)

        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).tvTitle.setText(text)
        }
    }

    /**
     * Makes the button visible, labels it from a string resource and attaches the listener;
     * nothing here dismisses the dialog on click.
     */
    fun setNegativeButton(text: Int, listener: View.OnClickListener) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).buttonNegative.visibility = View.VISIBLE
            (binding as CustomDialogBinding).buttonNegative.setText(text)
            (binding as CustomDialogBinding).buttonNegative.setOnClickListener(listener)
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).buttonNegative.visibility = View.VISIBLE
            (binding as CustomDialogVerticalBinding).buttonNegative.setText(text)
            (binding as CustomDialogVerticalBinding).buttonNegative.setOnClickListener(listener)
        }
    }

    /**
     * Same steps as setNegativeButton, applied to the positive button.
     */
    fun setPositiveButton(text: Int, listener: View.OnClickListener) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).buttonPositive.visibility = View.VISIBLE
            (binding as CustomDialogBinding).buttonPositive.setText(text)
            (binding as CustomDialogBinding).buttonPositive.setOnClickListener(listener)
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).buttonPositive.visibility = View.VISIBLE
            (binding as CustomDialogVerticalBinding).buttonPositive.setText(text)
            (binding as CustomDialogVerticalBinding).buttonPositive.setOnClickListener(listener)
        }
    }

    /**
     * Applies the colour to both button labels, even ones still hidden, and as a colour filter on
     * the top icon.
     */
    fun changeBaseColor(@ColorRes color: Int) {
        if (binding is CustomDialogBinding) {
            (binding as CustomDialogBinding).buttonPositive.setTextColor(context.resources.getColor(color))
            (binding as CustomDialogBinding).buttonNegative.setTextColor(context.resources.getColor(color))
            (binding as CustomDialogBinding).topIcon.setColorFilter(this.context.resources.getColor(color))
        } else if (binding is CustomDialogVerticalBinding) {
            (binding as CustomDialogVerticalBinding).buttonPositive.setTextColor(context.resources.getColor(color))
            (binding as CustomDialogVerticalBinding).buttonNegative.setTextColor(context.resources.getColor(color))
            (binding as CustomDialogVerticalBinding).topIcon.setColorFilter(this.context.resources.getColor(color))
        }
    }

}
