/*
 * Shows a dialog with the given title and message and an OK button that only dismisses it.
 */
@file:JvmName("ProtocolListActivityKt")

package at.torvaria.infra.viewcontroller.protocol

import android.app.AlertDialog
import android.content.Context

fun showAlert(title: String, message: String, context: Context?) {
    val builder = AlertDialog.Builder(context)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(android.R.string.ok, null)
    builder.show()
}
