package at.torvaria.infra.dao.model.resource

/**
 * Optional sw and ne corner coordinates alongside the lat and lng point; json is always present.
 */
data class ServiceObjectEntity(
   val id: Int,
   val name: String,
   val number: String?,
   val description: String?,
   val json: String,
   val lat: Double?,
   val lng: Double?,
   val swLat: Double?,
   val swLng: Double?,
   val neLat: Double?,
   val neLng: Double?
)
