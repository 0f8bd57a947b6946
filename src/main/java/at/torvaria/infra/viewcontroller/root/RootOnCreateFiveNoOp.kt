/*
 * A private no-argument callback whose invocation does nothing at all.
 */
package at.torvaria.infra.viewcontroller.root

private object RootOnCreateFiveNoOp : () -> Unit {
    override fun invoke() {}
}
