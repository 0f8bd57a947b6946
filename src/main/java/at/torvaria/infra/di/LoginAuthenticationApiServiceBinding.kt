/*
 * Supplies a Kodein binding that builds a LoginAuthenticationApiService from the basePath-tagged
 * value and the Application context.
 */
package at.torvaria.infra.di

import android.app.Application

import at.torvaria.infra.repository.api.LoginAuthenticationApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

object LoginAuthenticationApiServiceBinding : (NoArgBindingKodein) -> LoginAuthenticationApiService {
    override fun invoke(singleton: NoArgBindingKodein): LoginAuthenticationApiService {
        // Unlike the other API bindings, no OkHttpClient is resolved here, so create gets only the
        // URL and the context.
        return LoginAuthenticationApiService.create(
            baseUrl = singleton.instance(tag = "basePath"),
            context = singleton.instance<Application>()
        )
    }
}
