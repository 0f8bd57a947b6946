/*
 * Selects which of two layouts CustomDialog inflates for its buttons.
 */
package at.torvaria.infra.view.map

enum class CustomDialogButtonStyle
{
    normal,
    vertical
}
