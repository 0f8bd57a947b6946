/*
 * Builds a message that includes the activity's selectedMapLayer, read at invocation time.
 */
package at.torvaria.infra.viewcontroller.root

private class SelectedMapLayerMessage(private val activity: RootActivity) : () -> String {
    override fun invoke(): String = "got selected Index ${activity.selectedMapLayer}"
}
