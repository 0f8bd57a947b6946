/*
 * Activity shortcuts that pass app launching to the application context and hide the soft keyboard
 * for the focused view.
 */
package at.torvaria.baselibrary.extenstion

import android.app.Activity
import android.view.View

fun Activity.launchApp(packageName: String): Boolean {
    return applicationContext.launchApp(packageName)
}

inline fun Activity.hideKeyboard() {
    if (currentFocus == null) View(this) else currentFocus?.let { this.hideKeyboard(it) }
}
