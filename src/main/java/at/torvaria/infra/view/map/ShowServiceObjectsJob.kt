/*
 * Refreshes service objects on the map in three steps: it clears the three geometry bundles,
 * refills them on an IO dispatcher, and then pushes images and bundle contents to the map before
 * calling the callback. Clearing first keeps features from an earlier call from staying on the
 * map.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.view.map.bundle.ClusteredMarkerMapboxBundle
import at.torvaria.infra.view.map.bundle.InfraMapboxBundle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ServiceObjectMapView.showServiceObjectsJob(
    callback: () -> Unit,
    icons: List<Icon>,
    svgIconConfig: SvgIconConfig,
    collection: List<ServiceObject>,
    tasks: List<ContwiseTask>?,
    showWays: Boolean
) {
    (mapboxBundleList!!.mapboxBundleList["clustered-marker"] as? ClusteredMarkerMapboxBundle)?.clear()
    (mapboxBundleList!!.mapboxBundleList["polyline"] as? InfraMapboxBundle)?.clear()
    (mapboxBundleList!!.mapboxBundleList["polygone"] as? InfraMapboxBundle)?.clear()

    // withContext suspends until the fill completes, so updateImage and the updates below see
    // finished bundles and images.
    withContext(scope.coroutineContext + Dispatchers.IO) {
        updateServiceObjectBundles(icons, svgIconConfig, collection, tasks, showWays)
    }

    updateImage()
    mapboxBundleList?.update("clustered-marker")
    mapboxBundleList?.update("polyline")
    mapboxBundleList?.update("polygone")
    // The callback runs only after all three updates, and is skipped if anything above throws.
    callback()
}
