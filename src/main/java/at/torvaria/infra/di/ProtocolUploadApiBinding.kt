/*
 * Supplies a Kodein binding that builds a ProtocolUploadApi from the OkHttpClient tagged
 * uploadClient, the basePath value and the Application context.
 */
package at.torvaria.infra.di

import android.app.Application

import at.torvaria.infra.repository.api.ProtocolUploadApi

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

import okhttp3.OkHttpClient

object ProtocolUploadApiBinding : (NoArgBindingKodein) -> ProtocolUploadApi {
    override fun invoke(singleton: NoArgBindingKodein): ProtocolUploadApi {
        // The uploadClient tag selects a separately bound client rather than the untagged one that
        // the other API services resolve.
        return ProtocolUploadApi.create(
            httpClient = singleton.instance<OkHttpClient>(tag = "uploadClient"),
            baseUrl = singleton.instance(tag = "basePath"),
            context = singleton.instance<Application>()
        )
    }
}
