/*
 * Stores three app flags in the default shared preferences: push notifications active, first start
 * and developer mode. Each property reads its key with a fallback and writes with apply(), so a
 * change is visible in memory at once and saved to disk later. initialize(context) creates one
 * shared instance and must run before singleton(), or singleton() throws IllegalStateException.
 * Calling initialize again replaces the instance.
 */
package at.torvaria.contwisepushlibrary.dao

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import at.torvaria.baselibrary.databasemanager.BaseSharedPreferencesDao
import at.torvaria.contwisepushlibrary.dao.util.AustriaGsonFactory
import com.google.gson.Gson

open class AustriaConfSharedPreferenceDao(pref: SharedPreferences, gson: Gson) : BaseSharedPreferencesDao(pref, gson) {

    /**
     * Defaults to true when never stored, as does isFirstStart; developer mode defaults to false.
     */
    var isPushnotificationActive
        get() = pref.getBoolean(AustriaPrefKey.IS_PUSHNOTIFICATION_ACTIVE, true)
        set(isPushnotificationActive) = pref.edit().putBoolean(AustriaPrefKey.IS_PUSHNOTIFICATION_ACTIVE, isPushnotificationActive).apply()

    var isFirstStart
        get() = pref.getBoolean(AustriaPrefKey.IS_FIRST_START, true)
        set(isFirstStart) = pref.edit().putBoolean(AustriaPrefKey.IS_FIRST_START, isFirstStart).apply()

    var isDeveloperModeActive
        get() = pref.getBoolean(AustriaPrefKey.IS_DEVELOPER_MODE_ACTIVE, false)
        set(isDeveloperModeActive) = pref.edit().putBoolean(AustriaPrefKey.IS_DEVELOPER_MODE_ACTIVE, isDeveloperModeActive).apply()

    class AustriaPrefKey {
        companion object {
            val IS_PUSHNOTIFICATION_ACTIVE = "isPushnotificationActive"
            var IS_FIRST_START = "isFirstStart"
            var IS_DEVELOPER_MODE_ACTIVE = "isDeveloperModeActive"
        }
    }

    companion object {
        var singleton: AustriaConfSharedPreferenceDao? = null

        fun singleton(): AustriaConfSharedPreferenceDao {
            if (singleton == null) throw IllegalStateException("Must Initialize Fabric before using singleton()")
            return singleton!!
        }

        fun initialize(context: Context) {
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val gson = AustriaGsonFactory.create(AustriaGsonFactory.GsonModel.DEFAULT)
            singleton = AustriaConfSharedPreferenceDao(pref, gson)
        }
    }

}
