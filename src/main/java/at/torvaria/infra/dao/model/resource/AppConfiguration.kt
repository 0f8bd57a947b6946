/*
 * Holds app configuration, with camel-cased aliases returning the same stored id and key.
 */
package at.torvaria.infra.dao.model.resource

data class AppConfiguration(
   val masterresourceId: Int,
   val organisationName: String,
   val apikey: String,
   val mandatorId: Int
) {
   val masterResourceId: Int
      get() = masterresourceId

   val apiKey: String
      get() = apikey
}
