/*
 * Models an object type as groups of metadata fields. A group or field counts as visible only when
 * its visibility equals 1. A field is realizable only when its appearance string matches a known
 * RenderTypeDescription.Appearance key. The list extensions apply the same filters to plain lists
 * and look up a type by id.
 */
package at.torvaria.baselibrary.dao.model

data class ObjectType(
    val id: Long,
    val exportName: String,
    val metadataGroups: List<MetadataGroup>
) {

    data class MetadataGroup(
        val metadata: List<Metadata> = emptyList(),
        val visibility: Int = 0,
        val name: String? = null,
        val description: String? = null
    ) {

        val visibleMetadata: List<Metadata>
            get() = metadata.filter { it.isVisible }

        val isVisible: Boolean
            get() = visibility == 1

        /**
         * Keeps only visible fields whose appearance resolves, e.g. "youtube_embed" passes, while
         * a null or unknown appearance yields no description and drops the field.
         */
        val realizableAndVisible: List<Metadata>
            get() = visibleMetadata.filter { it.renderTypeDescription != null }

    }

    data class Metadata(
        val fieldName: String? = null,
        val visibility: Int = 0,
        val name: String? = null,
        val description: String? = null,
        val exportName: String? = null,
        val renderType: Int = -1,
        val appearance: String? = null
    ) {
        val isVisible: Boolean
            get() = visibility == 1

        val renderTypeDescription: RenderTypeDescription.Appearance?
            get() = appearance?.let {
                RenderTypeDescription.Appearance.valueOfByKey(it)
            }
    }
}

fun List<ObjectType.Metadata>.getAllRealizableAndVisibleMetadata(): List<ObjectType.Metadata> {
    return this.filter { it.isVisible && it.renderTypeDescription != null }
}


fun List<ObjectType.Metadata>.getAllVisibleMetadatas(): List<ObjectType.Metadata> {
    return this.filter { it.isVisible }
}

fun List<ObjectType.MetadataGroup>.getAllVisibleMetadataGroups(): List<ObjectType.MetadataGroup> {
    return this.filter { it.isVisible }
}

/**
 * Returns the first match by id, or null when none matches, so with duplicate ids the earliest
 * entry wins.
 */
fun List<ObjectType>.getById(objectTypeId: Long): ObjectType? {
    return this.firstOrNull { it.id == objectTypeId }
}
