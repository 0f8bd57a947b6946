/*
 * Collects search criteria by ids, term, distance, position and layers.
 */
package at.torvaria.infra.dao.model.serviceobject

import at.torvaria.baselibrary.dao.model.map.Position

class ServiceObjectSearch(var ids: List<Int> = listOf(), var searchTerm: String? = null,
                                var maxDistance: Int? = null, var currentPosition: Position? = null, var layerIds: List<Int> = listOf(-1)) {

    /**
     * Empty means no ids, no non-empty term and no position; maxDistance and layerIds are ignored.
     */
    fun isSearchEmpty() : Boolean {
        return ids.isEmpty() && (searchTerm == null || searchTerm!!.isEmpty()) && currentPosition == null
    }
}
