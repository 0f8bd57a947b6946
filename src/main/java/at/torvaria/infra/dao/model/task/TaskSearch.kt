/*
 * Mutable task search criteria with an emptiness check.
 */
package at.torvaria.infra.dao.model.task

import at.torvaria.baselibrary.dao.model.map.Position

class TaskSearch (
    var ids: List<Int> = listOf(),
    var searchTerm: String? = null,
    var maxDistance: Int? = null,
    var currentPosition: Position? = null,
    var isMyTask: Boolean? = null,
    var creator: String? = null
) {
    /**
     * True when ids is empty, searchTerm is null or empty, and currentPosition and isMyTask are
     * null; maxDistance and creator are ignored.
     */
    fun isSearchEmpty(): Boolean {
        return ids.isEmpty() && (searchTerm == null || searchTerm!!.isEmpty()) && currentPosition == null && isMyTask == null
    }
}
