/*
 * Holds a named resource with optional teaser, description and metadata map.
 */
package at.torvaria.baselibrary.view.model

data class SimpleResource(
    var name: String? = null ,
    var teaser:String? = null,
    var description:String? = null,

    var metadata:MutableMap<String, Any?> = hashMapOf()
)
