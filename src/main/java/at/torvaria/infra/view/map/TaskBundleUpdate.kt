/*
 * Fills the "tasks" bundle with point task features, caching one bitmap per composite icon under
 * the shared lock. Tasks that are not points are skipped. The task list and icon maps are then
 * stored on the view, and a null collection puts nothing and leaves tasks null.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.extenstion.toBitmap
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.extension.isPoint
import at.torvaria.infra.view.map.bundle.TaskClusteredMarkerMapboxBundle

internal fun ServiceObjectMapView.updateTaskBundles(
    collection: List<ContwiseTask>?
) {
    // The icons are computed before the lock is taken, so only the image cache and the bundle puts
    // are guarded.
    val (taskCompositeIconIds, taskCompositeIconSvgs) = compositeIconBuilder.getTasksIcons(
        collection ?: emptyList()
    )
    sharedCounterLock.lock()
    try {
    collection?.forEach { collectionItem ->
        val collectionId = collectionItem.id.toString()
        if (collectionItem.feature.isPoint()) {

            // One image per composite icon, shared by all markers using it
            val iconId = "gs-marker-" + taskCompositeIconIds[collectionItem.id]

            if (!images.containsKey(iconId)) {

                val inverseAndScaledSvgAsBitmap = iconManager.createIcon(
                    taskCompositeIconSvgs[taskCompositeIconIds[collectionItem.id]]
                )?.toBitmap()

                if (inverseAndScaledSvgAsBitmap!=null)
                    images[iconId] = inverseAndScaledSvgAsBitmap
            }
            collectionItem.feature.addStringProperty(
                "infra-icon-image",
                iconId
            )

            val taskClusteredMarkerMapboxBundle =
                mapboxBundleList!!.mapboxBundleList["tasks"]
                        as? TaskClusteredMarkerMapboxBundle
            taskClusteredMarkerMapboxBundle?.put(
                collectionId,
                collectionItem.feature.asSuitableInfraFeature
            )
        }
    }
    } finally {
        sharedCounterLock.unlock()
    }
    // These assignments happen after the lock is released.
    this.tasks = collection?.toMutableList()
    this.taskCompositeIconIds = taskCompositeIconIds
    this.taskCompositeIconSvgs = taskCompositeIconSvgs
}
