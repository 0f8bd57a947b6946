/*
 * Holds an icon's SVG markup, names, keywords, group ids and default marker shape and color.
 */
package at.torvaria.baselibrary.dao.model.icon

data class Icon (
    var id: Int = -1,
    var name: Map<String, String>,
    var svg: String,
    var keywords: Map<String, List<String>>,
    var iconGroups: Set<Int> = mutableSetOf(),
    var defaultMarkerShape: String,
    var defaultColor: String
) {

    /**
     * Only id is compared, so icons sharing an id are equal however their other fields differ;
     * hashCode matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Icon

        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
