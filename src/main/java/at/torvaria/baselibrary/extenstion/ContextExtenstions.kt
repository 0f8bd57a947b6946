/*
 * Context helpers for resources, bitmaps, the soft keyboard, launching apps or URLs, and checking
 * connectivity. The tinting getComaptDrawable overload loads through the theme-aware overload and
 * then tints the result. Activity.launchApp forwards to launchApp here.
 */
package at.torvaria.baselibrary.extenstion

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Context.getStringOrNull(@StringRes resId: Int?): String? {
    return if (resId == null){null}else{getString(resId)}
}

fun Context.getComaptDrawable(
    @DrawableRes drawableId: Int,
    theme: Resources.Theme? = null
): Drawable {
    // From Lollipop on, the drawable resolves with the given theme, or with this context's theme
    // when that is null; older versions ignore the theme.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        resources.getDrawable(drawableId, theme ?: this.theme)
    } else {
        resources.getDrawable(drawableId)
    }
}

fun Context.getComaptDrawable(
    @DrawableRes drawableId: Int,
    heme: Resources.Theme? = null,
    @ColorInt tint: Int? = null
): Drawable {
    var drawable = getComaptDrawable(drawableId, heme)
    // Mutating below Lollipop gives the drawable its own state, so the tint does not spread to
    // other drawables loaded from the same resource.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }
    // A null tint leaves the drawable untinted.
    tint?.let { DrawableCompat.setTint(drawable, it) }
    return drawable
}

fun Context.getCompatColor(@ColorRes id:Int): Int{
    return ContextCompat.getColor(this, id)
}

/**
 * Returns the resource id that the theme attribute points to, following references; an attribute
 * that does not resolve leaves 0.
 */
fun Context.getThemeColorResId(@AttrRes attrId: Int): Int{
    val typedValue = TypedValue()
    theme.resolveAttribute(attrId, typedValue, true)
    return typedValue.resourceId
}

fun Context.getColorOrNull(@ColorRes id:Int?): Int?{
    return if (id==null){null}else{getColor(id)}
}

/**
 * A width or height of -1 means the drawable's intrinsic size in that dimension. For example,
 * width 100 and height -1 on a 48 by 24 drawable give a 100 by 24 bitmap. The drawable is
 * stretched over the whole bitmap.
 */
fun Context.getCompatBitmap(drawable: Drawable, width: Int = -1, height: Int = -1): Bitmap {
    val bitmap = Bitmap.createBitmap(
        if (width == -1) drawable.intrinsicWidth else width,
        if (height == -1) drawable.intrinsicHeight else height, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Returns false when the package has no launch intent; otherwise it starts the app from the
 * application context and returns true.
 */
fun Context.launchApp(packageName: String): Boolean {
    val launchIntent =
        packageManager.getLaunchIntentForPackage(packageName)
    launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
    return if (launchIntent != null) {
        applicationContext.startActivity(launchIntent)
        true
    } else {
        false
    }
}

/**
 * True only when an active network exists and has Wi-Fi, cellular or Ethernet transport; any other
 * transport gives false.
 */
@Synchronized
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        else -> false
    }
}


/**
 * A null url returns false without starting anything. newTask adds FLAG_ACTIVITY_NEW_TASK, which a
 * non-Activity context needs in order to start an activity.
 */
fun Context.browseNullable(url: String?, newTask: Boolean = false): Boolean {
    if (url == null)
        return false

    // Only ActivityNotFoundException is caught and turned into false; other exceptions propagate.
    return try {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            if (newTask)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
        true
    } catch (activityNotFoundException: ActivityNotFoundException) {
        activityNotFoundException.printStackTrace()
        false
    }
}
