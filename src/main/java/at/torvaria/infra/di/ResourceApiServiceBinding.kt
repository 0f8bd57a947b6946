/*
 * Supplies a ResourceApiService built from the container's OkHttpClient and the String bound under
 * the tag basePath.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.api.ResourceApiService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

internal object ResourceApiServiceBinding : (NoArgBindingKodein) -> ResourceApiService {

    /**
     * The tag selects the binding, so an untagged String lookup would resolve a different one.
     */
    override fun invoke(kodein: NoArgBindingKodein) =
        ResourceApiService.create(kodein.instance<OkHttpClient>(), kodein.instance<String>("basePath"))

}
