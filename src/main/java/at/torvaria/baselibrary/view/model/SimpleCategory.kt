/*
 * Holds a named category with teaser, description, nested child categories and a free-form
 * metadata map.
 */
package at.torvaria.baselibrary.view.model

data class SimpleCategory(
    var name: String?,
    var teaser:String?,
    var description:String?,
    var childCats: List<SimpleCategory> = listOf(),
    var metadata:MutableMap<String, Any?> = hashMapOf()
)
