/*
 * Wraps the platform AlertDialog.Builder and ProgressDialog behind small Kotlin helpers.
 * Context.alert creates an AndroidAlertBuilder, runs the optional init block on it and returns it,
 * and the caller then calls show(). Every setter writes straight into the one held
 * AlertDialog.Builder, so setters called after show() do not change the dialog already shown.
 */
package at.torvaria.baselibrary.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

/**
 * Collects the parts of an alert dialog; show() builds and shows it.
 */
interface AlertBuilder<out D : DialogInterface> {
    /**
     * Must be set before it is read: the getter throws a NullPointerException while no view has
     * been set.
     */
    var customView: View

    fun positiveButton(@StringRes buttonText: Int, onClicked: (dialog: D) -> Unit)

    fun negativeButton(@StringRes buttonText: Int, onClicked: (dialog: D) -> Unit)

    fun show(): D
}

class AndroidAlertBuilder(context: Context, @StringRes message: Int) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(context).setMessage(message)
    private var view: View? = null

    override var customView: View
        get() = view!!
        set(value) {
            view = value
            // The view is kept for the getter and also handed to the builder, which is what
            // actually puts it into the dialog.
            builder.setView(value)
        }

    override fun positiveButton(buttonText: Int, onClicked: (dialog: AlertDialog) -> Unit) {
        // The platform listener passes a DialogInterface and the button index; the index is
        // dropped and the dialog is cast back to AlertDialog.
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun negativeButton(buttonText: Int, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    /**
     * AlertDialog.Builder.show() creates a new dialog on each call, so calling this twice shows
     * two dialogs.
     */
    override fun show(): AlertDialog = builder.show()
}

/**
 * The dialog is built but not shown: call show() on the result.
 */
fun Context.alert(
    @StringRes message: Int,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AndroidAlertBuilder(this, message).apply {
    // init runs with the builder as receiver before it is returned, so buttons or views set there
    // are in place before show().
    init?.invoke(this)
}

/**
 * The dialog is not shown yet: callers set it up and call show().
 */
fun Context.indeterminateProgressDialog(@StringRes message: Int): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        // The resource is resolved to text right away, because setMessage here takes a
        // CharSequence.
        setMessage(getString(message))
    }
