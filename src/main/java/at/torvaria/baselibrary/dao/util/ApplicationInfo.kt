/*
 * Reads the ANDROID_ID setting through the application's content resolver on each call, without
 * caching it.
 */
package at.torvaria.baselibrary.dao.util

import android.app.Application
import android.provider.Settings

object ApplicationInfo {
    /**
     * The device's ANDROID_ID.
     */
    fun getAndroidId(application: Application): String =
        Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
}
