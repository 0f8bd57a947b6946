/*
 * Holds the parameters of a changed-since request; Gson writes language under the key
 * "search.language", and polygons default to included.
 */
package at.torvaria.infra.dao.model.serviceobject

import com.google.gson.annotations.SerializedName

data class ServiceObjectChangedRequestBody(var apiKey: String, @SerializedName("search.language") var language: String,
                                           var lastChangedSince: Long?, var renderIcons: Boolean, var includePolygons: Boolean = true)
