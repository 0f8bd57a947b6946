/*
 * Maps each reset-password error case to its message key string.
 */
package at.torvaria.infra.dao.model.user

enum class ResetPasswordErrorKey(val key: String) {
    SEND_MAIL_FAILED("user.forgot-pwd.send-mail-failed"),
    EMAIL_NOT_FOUND("user.forgot-pwd.not-found")
}
