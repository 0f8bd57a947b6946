/*
 * Kodein module that registers app-wide singletons: two OkHttpClient instances, Mapbox's
 * IconFactory, an IconBuilder and a LoginHelper. Each object is built lazily on first request from
 * other bindings in the same container.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.dao.util.HttpClientFactory
import at.torvaria.infra.dao.util.LoginHelper
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import at.torvaria.infra.service.util.icon.IconBuilder
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.mapbox.mapboxsdk.annotations.IconFactory
import okhttp3.OkHttpClient

internal val utilsModule = Kodein.Module {
    bind<OkHttpClient>() with singleton { defaultHttpClient(this) }
    // The tag keeps this binding apart from the untagged one, so it is returned only when
    // "uploadClient" is requested.
    bind<OkHttpClient>(tag = "uploadClient") with singleton {
        // Resolving this needs Application, LoginAuthenticationApiService and a String tagged
        // "basePath" in the container; if any is missing, Kodein fails at first retrieval.
        HttpClientFactory.createWithOAuth(
            90L,
            instance<Application>(),
            instance<LoginAuthenticationApiService>(),
            instance<String>("basePath")
        )
    }
    bind<IconFactory>() with singleton {
        IconFactory.getInstance(instance<Application>())
    }
    bind<IconBuilder>() with singleton {
        IconBuilder(instance<Application>())
    }

    bind<LoginHelper>() with singleton {
        LoginHelper(
            instance<UserRepository>(),
            instance<TrackmanagementRepository>(),
            instance<TaskmanagementRepository>()
        )
    }
}
