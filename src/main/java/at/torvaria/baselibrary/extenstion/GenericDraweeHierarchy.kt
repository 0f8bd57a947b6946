/*
 * Sets the scale type of a Fresco GenericDraweeHierarchy from the device orientation. Every
 * function checks the current configuration: landscape gets CENTER_INSIDE, and any other
 * orientation, including undefined, gets FOCUS_CROP. The orientation is read only when the
 * function is called, so after a rotation it must be called again for the scale type to change.
 */
package at.torvaria.baselibrary.extenstion

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy

/**
 * Sets the failure drawable with the scale type chosen by orientation.
 */
fun GenericDraweeHierarchy.setResponsiveFailureImage(context: Context, drawable: Drawable) {
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFailureImage(drawable, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setFailureImage(drawable, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Same as the drawable overload, but takes a resource id.
 */
fun GenericDraweeHierarchy.setResponsiveFailureImage(context: Context, id: Int) {
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFailureImage(id, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setFailureImage(id, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Sets the placeholder shown while loading, with the same orientation-based choice as the failure
 * image.
 */
fun GenericDraweeHierarchy.setResponsivePlaceholderImage(context: Context, drawable: Drawable) {
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setPlaceholderImage(drawable, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setPlaceholderImage(drawable, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

fun GenericDraweeHierarchy.setResponsivePlaceholderImage(context: Context, id: Int) {
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setPlaceholderImage(id, ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setPlaceholderImage(id, ScalingUtils.ScaleType.FOCUS_CROP)
    }
}

/**
 * Sets only the scale type of the loaded image; the drawable is left unchanged.
 */
fun GenericDraweeHierarchy.setResponsiveImageScaleType(context: Context) {
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
    } else {
        setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
    }
}
