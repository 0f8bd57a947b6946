/*
 * Stores and reads the points of a protocol collection's path through a Room DAO wrapped by a
 * plain class. save turns one Position into a new row tied to a collection id. Reading returns
 * every stored row as a Position, dropping the row and collection ids. deleteAll clears the whole
 * table at once.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import at.torvaria.baselibrary.dao.model.map.Position

import com.google.gson.Gson

import mu.KLogging

class ProtocolCollectionPositionDao(val dao: RoomDao, val gson: Gson) {

    companion object : KLogging()

    @Dao
    interface RoomDao {
        @Query("SELECT * from protocol_collection_position")
        fun getAll(): List<ProtocolCollectionPositionEntity>

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(vararg users: ProtocolCollectionPositionEntity)

        @Update
        fun updateAll(vararg users: ProtocolCollectionPositionEntity): Int

        @Query("DELETE FROM protocol_collection_position")
        fun deleteAllPositions()
    }

    fun save(protocolCollectionId: Int, position: Position) {
        // Key 0 lets Room generate the id, so each call adds a new point instead of replacing an
        // earlier one.
        dao.insertAll(
            ProtocolCollectionPositionEntity(0, protocolCollectionId, position.lat, position.lng)
        )
    }

    fun getAllByProtocolCollectionId(): List<Position> {
        // Reads every row of the table with no filter on collection id, keeping only latitude and
        // longitude in stored order.
        return dao.getAll().map { Position(it.positionLat, it.positionLng) }
    }

    fun deleteAll() {
        dao.deleteAllPositions()
    }
}
