/*
 * Adapts a token callback so it can take an InstanceIdResult and receive just its token.
 */
package at.torvaria.contwisepushlibrary.repository

import com.google.firebase.iid.InstanceIdResult

internal class InstanceIdHandler(private val handler: (String) -> Unit) :
    (InstanceIdResult) -> Unit {
    override fun invoke(result: InstanceIdResult) {
        handler(result.token)
    }
}
