/*
 * Category is a data class holding a category's display flags, ordering and a free-form metadata
 * map. As a NodeBox.Node it exposes orderNr and id for tree handling. getBackgroundFileName pulls
 * a file name out of the raw "background" metadata entry. getAsSimpleCategory copies the fields
 * into a SimpleCategory's metadata under the MetadataInfo keys.
 */
package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.view.model.SimpleCategory

/**
 * value object Category.
 *
 */
data class Category(

    val id:Long=-1,
    val icon:String?=null,
    val name:String?=null,
    val metadata:Map<String, Any?> = HashMap(),
    val displayInSummerMobile:Boolean=false,
    val displayInWinterMobile:Boolean=false,
    val showOverviewMobile:Boolean=false,
    val hasContent: Boolean = false,
    val orderNr:Long = -1L,
    val exportName:String = "",
    val showAlwaysMobile: Boolean = false
): NodeBox.Node {

    /**
     * Both values default to -1 when the constructor does not set them.
     */
    override val orderValue: Long
        get() = orderNr

    override val idValue: Long
        get() = id

    object MetadataInfo {
        const val HAS_CONTENT = "has_content"
        const val DISPLAY_IN_SUMMER_MOBILE = "display_in_summer_mobile"
        const val DISPLAY_IN_WINTER_MOBILE = "display_in_winter_mobile"
        const val SHOW_OVERVIEW_MOBILE = "show_overview_mobile"
        const val ICON = "icon"
        const val ID = "id"
        const val BACKGROUND_FILE_NAME = "background_file_name"
        const val SHOW_ALWAYS_MOBILE = "show_always_mobile"
    }

    /**
     * Returns the text after the last '=' in metadata["background"], or null if that entry is
     * missing or not a String. Example: for "img=a=bg.png", lastIndexOf gives 5 and position is 6,
     * so the result is "bg.png". A value with no '=' gives position 0 and is returned whole.
     */
    fun getBackgroundFileName(): String? {
        var backGroundFileName:String? = null

        val backGround = metadata["background"] as? String
        if(backGround != null) {
            val position = backGround.lastIndexOf("=")+1

            backGroundFileName = if(position > backGround.length) {
                null
            } else {
                backGround.substring(position, backGround.length)
            }

        }

        return backGroundFileName
    }

    /**
     * Return a simple category.
     */
    fun getAsSimpleCategory(): SimpleCategory {
        // Icon and background file name are added only when non-null. The id and every Boolean
        // field are always written, so readers can rely on those keys being present.
        val simpleCategory = SimpleCategory(name, null,null)
        simpleCategory.metadata[MetadataInfo.ID]=  id
        if(icon != null)
            simpleCategory.metadata[MetadataInfo.ICON] = icon
        simpleCategory.metadata[MetadataInfo.DISPLAY_IN_SUMMER_MOBILE] = displayInSummerMobile
        simpleCategory.metadata[MetadataInfo.DISPLAY_IN_WINTER_MOBILE] = displayInWinterMobile
        simpleCategory.metadata[MetadataInfo.SHOW_OVERVIEW_MOBILE] = showOverviewMobile
        simpleCategory.metadata[MetadataInfo.HAS_CONTENT] = hasContent

        val backgroundFileName = getBackgroundFileName()
        if(backgroundFileName != null)
            simpleCategory.metadata[MetadataInfo.BACKGROUND_FILE_NAME] = backgroundFileName

        simpleCategory.metadata[MetadataInfo.SHOW_ALWAYS_MOBILE] = showAlwaysMobile

        return simpleCategory
    }
}
