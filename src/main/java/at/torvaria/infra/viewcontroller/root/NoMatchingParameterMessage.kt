/*
 * Supplies a fixed no-matching-parameter message text whenever invoked.
 */
package at.torvaria.infra.viewcontroller.root

private object NoMatchingParameterMessage : () -> String {
    override fun invoke(): String = "no matching parameter found"
}
