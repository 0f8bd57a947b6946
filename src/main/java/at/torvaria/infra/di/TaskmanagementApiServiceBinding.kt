/*
 * Supplies a Kodein binding that builds a TaskmanagementApiService from the container's untagged
 * OkHttpClient and the basePath-tagged value.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.api.TaskmanagementApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

object TaskmanagementApiServiceBinding : (NoArgBindingKodein) -> TaskmanagementApiService {
    override fun invoke(singleton: NoArgBindingKodein): TaskmanagementApiService {
        // The base URL lookup takes its type from create's baseUrl parameter, so basePath must be
        // bound under that same type.
        return TaskmanagementApiService.create(
            httpClient = singleton.instance<OkHttpClient>(),
            baseUrl = singleton.instance(tag = "basePath")
        )
    }
}
