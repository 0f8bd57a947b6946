/*
 * Carries only latitude, longitude and altitude, as built by Position.getAsUploadDto.
 */
package at.torvaria.baselibrary.dao.model.map

data class PositionUploadDto(
        var lat: Double,
        var lng: Double,
        var alt: Double = 0.0
)
