/*
 * Assembles a UserRepository for Kodein. It resolves three DAOs, two authentication API services
 * and the Application from the container, then derives the default shared preferences from that
 * Application. All of these go positionally into a new repository on every call.
 */
package at.torvaria.infra.di

import android.app.Application
import android.preference.PreferenceManager
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.repository.api.AuthenticationApiService
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

internal object UserRepositoryProvider :
    (NoArgBindingKodein) -> UserRepository {

    override fun invoke(k: NoArgBindingKodein): UserRepository {
        val configurationDao: ConfigurationDao = k.kodein.instance()
        val serviceObjectDao: ServiceObjectDao = k.kodein.instance()
        val cacheInfoDao: CacheInfoDao = k.kodein.instance()
        val authenticationApiService: AuthenticationApiService =
            k.kodein.instance()
        val app: Application = k.kodein.instance()
        val loginAuthenticationApiService: LoginAuthenticationApiService =
            k.kodein.instance()
        // This is the same Application binding that was resolved above as app, looked up a second
        // time under the name context.
        val context: Application = k.kodein.instance()
        // The preferences are obtained directly from the Android framework rather than through
        // Kodein.
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        return UserRepository(
            configurationDao,
            serviceObjectDao,
            cacheInfoDao,
            authenticationApiService,
            app,
            loginAuthenticationApiService,
            sharedPrefs,
        )
    }

}
