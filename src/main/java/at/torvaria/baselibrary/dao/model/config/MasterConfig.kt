package at.torvaria.baselibrary.dao.model.config

import at.torvaria.baselibrary.dao.model.resource.MapLayerConfigCollection

/**
 * The app's configuration from the server; layerconfig1 holds the custom map layers, the lists the
 * comment templates.
 */
data class MasterConfig(
    val layerconfig1: MapLayerConfigCollection,
    val roadBlockComments: List<String>,
    val diversionComments: List<String>,
    val protocolComments: List<String>
)
