package at.torvaria.infra.dao.model.serviceobject

/**
 * An empty layerIds keeps only objects whose own layerId is -1, so pass -1 to disable filtering.
 */
fun List<ServiceObject>.filterByLayer(layerIds: List<Int>): List<ServiceObject> {
    // a layer id of -1 on either side matches every layer
    return this.filter { layerIds.contains(-1) || it.layerId == -1 || layerIds.contains(it.layerId) }
}
