/*
 * Defines the Room table service_object with one row per object keyed by id, with an optional
 * point and an optional south-west/north-east bounding box in snake_case columns.
 */
package at.torvaria.infra.dao.model.resource

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_object")
data class ServiceObjectEntity(
   @PrimaryKey
   val id: Int,
   val name: String,
   val number: String?,
   val description: String?,
   val json: String,
   val lat: Double?,
   val lng: Double?,
   @ColumnInfo(name = "sw_lat")
   val swLat: Double?,
   @ColumnInfo(name = "sw_lng")
   val swLng: Double?,
   @ColumnInfo(name = "ne_lat")
   val neLat: Double?,
   @ColumnInfo(name = "ne_lng")
   val neLng: Double?
)
