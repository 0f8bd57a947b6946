/*
 * Immutable bookmark model in which every Int and Long field, including the nested targetCityId,
 * defaults to -1, lists default to empty and additional to null, so only hashLink is required.
 */
package at.torvaria.baselibrary.dao.model

import at.torvaria.baselibrary.dao.model.resource.Resource

data class Bookmark(
    val pointStart: Int = -1,
    val linkedResourceId: List<Long> = arrayListOf(),
    val pointEnd: Int = -1,
    val geoObjectStart: Int = -1,
    val watchListId: List<Long> = arrayListOf(),
    val hashLink: String,
    val routeResourceId: Long = -1,
    val additional: AdditionalBookmark? = null,
    val highLightResource: List<Resource> = arrayListOf(),
    val geoObjectEnd: Int = -1
) {
    data class AdditionalBookmark(
        val targetCityId: Long = -1
    )
}
