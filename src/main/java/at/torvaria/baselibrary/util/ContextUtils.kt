/*
 * Kotlin extensions for looking up views on View, Activity and Dialog, plus shortcuts to a
 * Context's display metrics and configuration. find returns the type the caller expects without a
 * check. findOptional uses a safe cast, so a missing id or a wrong view type gives null.
 */
package at.torvaria.baselibrary.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes

/**
 * The first child of the activity's content view, if any.
 */
val Activity.contentView: View?
    get() = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)

/**
 * T is inferred at the call site; a wrong type fails with ClassCastException where the result is
 * used.
 */
fun <T : View> View.find(@IdRes id: Int): T = findViewById(id)

fun <T : View> Activity.find(@IdRes id: Int): T = findViewById(id)

fun <T : View> Dialog.find(@IdRes id: Int): T = findViewById(id)

inline fun <reified T : View> View.findOptional(@IdRes id: Int): T? = findViewById<View>(id) as? T

/**
 * A null id returns null without any lookup.
 */
inline fun <reified T : View> View.findOptional(id: Int?): T? = if (id != null) findViewById<View>(id) as? T else null

/**
 * Just like [`findOptional:id`][findOptional] but safely handles [View]'s that have overridden [View.findViewById] to
 * enforce its type.
 */
inline fun <reified T : View> View.findOptionalForce(id: Int?): T? = if (id != null) findViewById<View>(id) as? T else null

inline fun <reified T : View> Activity.findOptional(@IdRes id: Int): T? = findViewById<View>(id) as? T

inline fun <reified T : View> Dialog.findOptional(@IdRes id: Int): T? = findViewById<View>(id) as? T

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

val Context.configuration: Configuration
    get() = resources.configuration
