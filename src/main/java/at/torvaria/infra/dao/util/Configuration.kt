/*
 * Every value is read from string resources once, when the object is built. Changing a resource
 * only takes effect for instances built afterwards.
 */
package at.torvaria.infra.dao.util

import android.content.Context
import android.net.Uri
import at.torvaria.infra.R

/**
 * Settings of the OAuth login (discovery document, client, redirect and scope), read from the
 * app's resources.
 */
class Configuration private constructor(context: Context) {

    val discoveryUri: Uri? = Uri.parse(context.getString(R.string.oauthDiscoveryUri))
    val clientId: String? = context.getString(R.string.oauthClientId)
    val redirectUri: Uri? = Uri.parse(context.getString(R.string.oauthRedirectUri))
    val scope: String = context.getString(R.string.oauthScope)

    companion object {
        // Builds a new instance on every call, with nothing cached. Only the application context
        // is used, and only while the constructor runs.
        fun getInstance(context: Context): Configuration? = Configuration(context.applicationContext)
    }
}
