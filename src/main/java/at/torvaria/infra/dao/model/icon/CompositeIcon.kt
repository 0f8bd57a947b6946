/*
 * Models an icon built from a base Icon, up to four optional corner overlays and a color string,
 * compared by value across all six properties.
 */
package at.torvaria.infra.dao.model.icon

import at.torvaria.baselibrary.dao.model.icon.Icon

class CompositeIcon(
        val icon: Icon,
        var topLeftIcon: OverlayIcon? = null,
        var topRightIcon: OverlayIcon? = null,
        var bottomLeftIcon: OverlayIcon? = null,
        var bottomRightIcon: OverlayIcon? = null,
        var color: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument or an object of any other class returns false before the cast below.
        if (javaClass != other?.javaClass) return false

        other as CompositeIcon

        if (icon != other.icon) return false
        if (topLeftIcon != other.topLeftIcon) return false
        if (topRightIcon != other.topRightIcon) return false
        if (bottomLeftIcon != other.bottomLeftIcon) return false
        if (bottomRightIcon != other.bottomRightIcon) return false
        if (color != other.color) return false

        return true
    }

    /**
     * Uses the same six properties as equals, with each null corner adding 0, so all-null corners
     * give the icon hash times 31^5 plus the color hash; reassigning a var property changes the
     * result.
     */
    override fun hashCode(): Int {
        var result = icon.hashCode()
        result = 31 * result + (topLeftIcon?.hashCode() ?: 0)
        result = 31 * result + (topRightIcon?.hashCode() ?: 0)
        result = 31 * result + (bottomLeftIcon?.hashCode() ?: 0)
        result = 31 * result + (bottomRightIcon?.hashCode() ?: 0)
        result = 31 * result + color.hashCode()
        return result
    }

}
