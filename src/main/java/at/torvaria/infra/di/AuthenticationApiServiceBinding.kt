/*
 * Supplies a Kodein binding that builds an AuthenticationApiService from the container's untagged
 * OkHttpClient and the value tagged basePath.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.api.AuthenticationApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

object AuthenticationApiServiceBinding : (NoArgBindingKodein) -> AuthenticationApiService {
    override fun invoke(singleton: NoArgBindingKodein): AuthenticationApiService {
        // This uses the untagged OkHttpClient, not the client tagged uploadClient that the
        // protocol upload binding resolves.
        return AuthenticationApiService.create(
            httpClient = singleton.instance<OkHttpClient>(),
            baseUrl = singleton.instance(tag = "basePath")
        )
    }
}
