/*
 * Holds a reset-password error's message key and type strings.
 */
package at.torvaria.infra.dao.model.user

data class ResetPasswordErrorResponse(

    val messageKey: String,
    val type: String
)
