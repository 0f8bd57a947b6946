package at.torvaria.baselibrary.extenstion

import android.util.Log

/**
 * Returns the stack trace as a string
 */
val Throwable.stackTraceString: String
    get() = Log.getStackTraceString(this)
