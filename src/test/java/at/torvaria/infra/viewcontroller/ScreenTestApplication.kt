/*
 * Sets the secure device id before the base onCreate runs, and clears GSLogger's static shared
 * field by reflection so the base onCreate can initialize it again for each Robolectric test.
 */
package at.torvaria.infra.viewcontroller

import android.provider.Settings
import at.torvaria.infra.ContwiseInfraApplication
import at.torvaria.library.core.logger.GSLogger

/** The app's Application, with a device id and the logger reset (it takes one initialize per JVM). */
class ScreenTestApplication : ContwiseInfraApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "screen-test")
        GSLogger::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}

