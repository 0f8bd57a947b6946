/*
 * Sets up the dependency graph and the app-wide services when the process starts. The Kodein
 * container is built lazily on first access: it pins night mode to light, imports the Android and
 * utility modules, binds a tagged "basePath" string chosen from shared preferences, then imports
 * the service and app modules. onCreate then starts image loading, the database, logging, storage,
 * config preferences, update checks, Firebase and push notifications in sequence. The instance
 * lookup in onCreate reads from kodein, so the container is built there at the latest.
 */
package at.torvaria.infra

import android.app.Application
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatDelegate
import at.torvaria.baselibrary.dao.util.ApplicationInfo
import at.torvaria.contwisepushlibrary.dao.AustriaConfSharedPreferenceDao
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.contwisepushlibrary.repository.Version
import at.torvaria.contwisepushlibrary.util.OesterreichApp
import at.torvaria.contwisepushlibrary.util.PushNotificationTopic
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.di.appModule
import at.torvaria.infra.di.serviceObjectModule
import at.torvaria.infra.di.utilsModule
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.updatemanager.AppSiren
import at.torvaria.library.core.logger.GSLogger
import at.torvaria.library.sentrylogger.SentryLogger
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.logger.LoggerLevel
import at.torvaria.library.storehouse.logger.UniversalStorehouseLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.autoAndroidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.github.salomonbrys.kodein.singleton
import com.google.firebase.FirebaseApp

open class ContwiseInfraApplication : Application(), KodeinAware {
    override val kodein by Kodein.lazy {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        import(autoAndroidModule(this@ContwiseInfraApplication))
        import(utilsModule)

        // The base path depends on the developer settings
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The test server applies only when developer mode is also on; the test-server flag alone
        // falls through to the production URL.
        if (sharedPref.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false)
            && sharedPref.getBoolean(UserRepository.PREF_USE_TEST_SERVER, false)) {
            bind<String>(tag = "basePath") with singleton {
                resources.getString(R.string.gsTestBaseUrlContwiseMaps)
            }
        } else if (sharedPref.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false)) {
            // Read once while the container is built, so a changed preference only takes effect in
            // a new process.
            val baseUrl = sharedPref.getString(UserRepository.PREF_BASE_URL, "")
            bind<String>(tag = "basePath") with singleton {
                // A null or empty saved URL falls back to the production URL. For example,
                // developer mode on, test server off and a saved value of "" resolves to the
                // production URL.
                if (!baseUrl.isNullOrEmpty())
                    baseUrl
                else
                    resources.getString(R.string.gsBaseUrlContwiseMaps)
            }
        } else {
            bind<String>(tag = "basePath") with singleton {
                resources.getString(R.string.gsBaseUrlContwiseMaps)
            }
        }
        import(serviceObjectModule)
        import(appModule)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        Fresco.initialize(this)

        AppDatabase.initialize(this)
        val sentryKey =
            "<SENTRY_DSN>"
        // The placeholder stands for a key the project doesn't hold: an empty DSN leaves Sentry off
        val sentryLogger = SentryLogger(sentryKey.takeUnless { it == "<SENTRY_DSN>" }.orEmpty())
        // Must run before the GSLogger.singleton() call below, which hands that logger to the
        // storehouse logger.
        GSLogger.initialize(sentryLogger)

        val storehouseLogger = UniversalStorehouseLogger(GSLogger.singleton(), this)
        storehouseLogger.loggerLevel = LoggerLevel.trace
        storehouseLogger.trackEvents = true
        Storehouse.initialize(applicationContext, 1)

        AustriaConfSharedPreferenceDao.initialize(applicationContext)
        AppSiren.initialize(applicationContext, "https://updates.example/contwise_maps/pages/infra/app/")
        // Firebase is initialized here, before the push worker that is set up at the end of
        // onCreate.
        FirebaseApp.initializeApp(applicationContext)

        OesterreichApp.configure(applicationContext)

        val pushVersion = Version.FirebasePushNotification(2)
        val pushNotificationsBaseUrl = getString(R.string.baseurl_pns)
        val cityNaviBaseUrl = getString(R.string.baseurl_contwise2)
        val appName = getString(R.string.pns_appname)
        // Resolving the Application through Kodein forces the lazy container to be built if
        // nothing has done so earlier.
        val deviceId = ApplicationInfo.getAndroidId(instance<Application>())
        // No local topics are passed, so the only topic given explicitly is the main one.
        val localPushTopics = arrayOf<PushNotificationTopic>()
        val mainPushTopic = PushNotificationTopic("Alle")
        // Reads the same default shared preferences file as the container setup, through the
        // androidx API.
        val sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
        // getStringSet may return null, so the call below substitutes an empty set.
        val pushTopicsSet = sharedPref.getStringSet(UserRepository.PREF_PUSH_TOPICS_SET, LinkedHashSet())
        FirebasePushNotificationWorker.initialize(this, 5, pushNotificationsBaseUrl, cityNaviBaseUrl, appName, deviceId, localPushTopics, mainPushTopic, pushVersion, pushTopicsSet ?: LinkedHashSet()
        )
    }

}
