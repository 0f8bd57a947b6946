/*
 * Holds one service object search result with its optional distance, protocol flag, layer name and
 * icon.
 */
package at.torvaria.infra.view.search.dto

import android.graphics.drawable.PictureDrawable

import at.torvaria.infra.dao.model.serviceobject.ServiceObject

class ServiceObjectSearchDto(
    val obj: ServiceObject,
    var distance: Double? = null,
    val hasProtocol: Boolean = false,
    val layerName: String?,
    val icon: PictureDrawable?
)
