package at.torvaria.infra.di

import at.torvaria.infra.dao.util.HttpClientFactory
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance
import okhttp3.OkHttpClient

/**
 * The app's client for the main API: the app's headers and the stored JWT, renewed from the stored
 * credentials on 401/403.
 */
internal fun defaultHttpClient(kodein: NoArgBindingKodein): OkHttpClient =
    HttpClientFactory.createWithOAuth(30L, kodein.instance(), kodein.instance(), kodein.instance("basePath"))
