/*
 * Builds a holder that initializes the app database and wraps its configuration and cache-info
 * DAOs, each paired with a Gson instance from GsonFactory. The companion keeps one shared
 * instance, and configure must run before singleton() is called.
 */
package at.torvaria.contwisepushlibrary.util

import android.content.Context

import at.torvaria.baselibrary.dao.util.GsonFactory
import at.torvaria.baselibrary.dao.util.GsonModel
import at.torvaria.contwisepushlibrary.dao.ConfigurationDao
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.contwisepushlibrary.dao.util.AppDatabase

open class OesterreichApp(context: Context) {

    var configurationDao: ConfigurationDao
    var cacheInfoDao: CacheInfoDao

    init {
        AppDatabase.initialize(context)
        val db = AppDatabase.singleton()

        configurationDao =
            ConfigurationDao(db.configurationDao(), GsonFactory.create(GsonModel.DEFAULT))

        cacheInfoDao =
            CacheInfoDao(db.cacheInfoDao(), GsonFactory.create(GsonModel.DEFAULT))
    }

    companion object {

        var singleton: OesterreichApp? = null

        fun singleton(): OesterreichApp {
            // check throws IllegalStateException when configure has not run yet.
            check(singleton != null) { "Must Initialize Obj before using singleton()" }
            return singleton!!
        }

        /**
         * Each call builds a fresh instance and replaces the previous one.
         */
        fun configure(context: Context) {
            singleton = OesterreichApp(context)
        }

    }

}
