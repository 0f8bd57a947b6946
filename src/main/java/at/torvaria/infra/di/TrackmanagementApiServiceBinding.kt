/*
 * Supplies a Kodein binding that builds a TrackmanagementApiService from the container's untagged
 * OkHttpClient and the basePath-tagged value.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.api.TrackmanagementApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

object TrackmanagementApiServiceBinding : (NoArgBindingKodein) -> TrackmanagementApiService {
    override fun invoke(singleton: NoArgBindingKodein): TrackmanagementApiService {
        // This reads the same untagged client and basePath bindings as the task and authentication
        // service bindings, so changing either binding affects all three.
        return TrackmanagementApiService.create(
            httpClient = singleton.instance<OkHttpClient>(),
            baseUrl = singleton.instance(tag = "basePath")
        )
    }
}
