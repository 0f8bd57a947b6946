/*
 * A request body whose only field is the email address.
 */
package at.torvaria.infra.dao.model.user

data class ResetPasswordBody(
    val email: String
)
