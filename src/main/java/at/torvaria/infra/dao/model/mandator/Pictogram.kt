/*
 * Pairs an id with an encoded image; description and name are optional.
 */
package at.torvaria.infra.dao.model.mandator

data class Pictogram(
        val id: String,
        val encodedImage: String,
        val description: String? = null,
        val name: String? = null
)
