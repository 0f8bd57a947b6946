/*
 * A callback object that takes no arguments and performs no action.
 */
package at.torvaria.infra.viewcontroller.root

private object RootOnCreateNineNoOp : () -> Unit {
    override fun invoke() {}
}
