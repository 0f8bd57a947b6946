/*
 * Does the same for tasks through the single "tasks" bundle. When showTasks is false, the bundle
 * is only cleared and pushed, which removes task markers from the map.
 */
package at.torvaria.infra.view.map

import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.view.map.bundle.TaskClusteredMarkerMapboxBundle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ServiceObjectMapView.showTasksJob(
    showTasks: Boolean,
    callback: () -> Unit,
    collection: List<ContwiseTask>?
) {
    (mapboxBundleList!!.mapboxBundleList["tasks"] as? TaskClusteredMarkerMapboxBundle)?.clear()

    if (showTasks) {
        withContext(scope.coroutineContext + Dispatchers.IO) {
            updateTaskBundles(collection)
        }
    }

    updateImage()
    mapboxBundleList?.update("tasks")
    callback()
}
