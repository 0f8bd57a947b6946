/*
 * Turns service objects into map features grouped by geometry, and creates marker bitmaps only
 * when they are needed. Composite icon ids and SVGs are computed once from the icons, config,
 * objects and tasks. Each point object then gets an image key, stored both as a feature property
 * and in the shared images map. Line strings go to the "polyline" bundle only when showWays is
 * set, and polygons go to "polygone". The objects, ids and SVGs are stored on the view at the end.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.baselibrary.extenstion.toBitmap
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.extension.isLineString
import at.torvaria.infra.extension.isPoint
import at.torvaria.infra.extension.isPolygon
import at.torvaria.infra.view.map.bundle.ClusteredMarkerMapboxBundle
import at.torvaria.infra.view.map.bundle.InfraMapboxBundle

internal fun ServiceObjectMapView.updateServiceObjectBundles(
    icons: List<Icon>,
    svgIconConfig: SvgIconConfig,
    collection: List<ServiceObject>,
    tasks: List<ContwiseTask>?,
    showWays: Boolean
) {
    // Held while the shared images map is read and written, so icon creation for service objects
    // and tasks does not interleave. It is released in finally, also when an exception is thrown.
    sharedCounterLock.lock()
    try {
    // The ids map takes each service object id to a composite icon id, and the SVGs map takes that
    // icon id to its SVG. A null tasks list is passed as empty.
    val (compositeIconIds, compositeIconSvgs) = compositeIconBuilder.getCompositeIcons(
        icons,
        svgIconConfig,
        collection,
        tasks ?: emptyList()
    )
    collection?.forEach { collectionItem ->
        val collectionId = collectionItem.id.toString()
        // Only the first matching branch runs. A line string with showWays false falls through to
        // the polygon check, and any other geometry is skipped.
        when {
            // Marker
            collectionItem.feature.isPoint() -> {
                // One image per composite icon, shared by all markers using it
                val iconId = "gs-marker-" + compositeIconIds[collectionItem.id]
                // The bitmap is built only for the first object with a given key, and later
                // objects reuse it.
                if (!images.containsKey(iconId)) {
                    val inverseAndScaledSvgAsBitmap =
                        iconManager.createIcon(compositeIconSvgs[compositeIconIds[collectionItem.id]])?.toBitmap()
                    // When createIcon yields null, nothing is cached and the property is still
                    // set, so the next object with this key tries again.
                    if (inverseAndScaledSvgAsBitmap!=null)
                    images[iconId] = inverseAndScaledSvgAsBitmap
                }
                collectionItem.feature.addStringProperty("infra-icon-image", iconId)

                // A missing bundle, or one of another type, makes the cast null and the put is
                // skipped. mapboxBundleList itself must be non-null or this throws.
                val clusteredMarkerMapboxBundle =
                    mapboxBundleList!!.mapboxBundleList["clustered-marker"] as? ClusteredMarkerMapboxBundle
                clusteredMarkerMapboxBundle?.put(
                    collectionId,
                    collectionItem.feature.asSuitableInfraFeature
                )
            }
            // Ways
            collectionItem.feature.isLineString() && showWays -> {
                val polyLineMapboxBundle =
                    mapboxBundleList!!.mapboxBundleList["polyline"] as? InfraMapboxBundle
                polyLineMapboxBundle?.put(
                    collectionId,
                    collectionItem.feature.asSuitableInfraFeature
                )
            }
            // Polygon
            collectionItem.feature.isPolygon() -> {
                val polygoneMapboxBundle =
                    mapboxBundleList!!.mapboxBundleList["polygone"] as? InfraMapboxBundle
                polygoneMapboxBundle?.put(
                    collectionId,
                    collectionItem.feature.asSuitableInfraFeature
                )
            }
        }
    }
    // These fields are replaced only after every bundle is filled.
    serviceObjects = collection.toMutableList()
    this.compositeIconIds = compositeIconIds
    this.compositeIconSvgs = compositeIconSvgs
    } finally {
        sharedCounterLock.unlock()
    }
}
