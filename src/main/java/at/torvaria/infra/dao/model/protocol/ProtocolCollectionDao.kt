/*
 * Stores ProtocolCollection objects through Room by serializing the whole object to JSON in one
 * column, next to id and workflow status columns that queries can filter on. saveOrUpdate picks
 * insert or update from the id sentinel -1. Every read method parses the JSON back, overwrites the
 * id with the row id, and drops rows whose JSON is missing or malformed.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import mu.KLogging

class ProtocolCollectionDao(val dao : RoomDao, val gson : Gson){

    fun saveOrUpdate(collection: ProtocolCollection) {
        // -1 marks a collection that has not been stored yet; save replaces it with the generated
        // id, so the next call updates instead of inserting again.
        if(collection.id == -1) {
            save(collection)
        } else  {
            update(collection)
        }
    }

    private fun save(collection: ProtocolCollection) {
        // id 0 lets the database assign a new id
        val id = dao.insertAll(ProtocolCollectionEntity(0, collection.workflowStatus, gson.toJson(collection))).firstOrNull()
        // If the insert returns no id, the collection stays at -1 and the next saveOrUpdate
        // inserts it again.
        collection.id = id?.toInt() ?: -1
    }

    private fun update(collection: ProtocolCollection) {
        // Room's update matches rows by primary key; if no row has this id, nothing is written and
        // the returned count is ignored.
        dao.updateAll(ProtocolCollectionEntity(collection.id, collection.workflowStatus, gson.toJson(collection)))
    }

    fun findAll() : List<ProtocolCollection> {
        // A null json column or a JsonSyntaxException yields null, which mapNotNull drops, so
        // corrupt rows disappear silently from the result.
        return dao.getAll().mapNotNull { entity ->
            val collection = entity.json?.let {
                try { gson.fromJson<ProtocolCollection>(it) } catch (e: JsonSyntaxException) { null }
            }
            collection?.id = entity.id
            collection
        }
    }

    fun findById(protocolCollectionId : Int) : ProtocolCollection? {
        // Returns null both when no row has this id and when its JSON cannot be parsed.
        return dao.findByIds(listOf(protocolCollectionId)).mapNotNull { entity ->
            val collection = entity.json?.let {
                try { gson.fromJson<ProtocolCollection>(it) } catch (e: JsonSyntaxException) { null }
            }
            collection?.id = entity.id
            collection
        }.firstOrNull()
    }

    fun findByIds(ids : List<Int>) : List<ProtocolCollection> {
        return dao.findByIds(ids = ids).mapNotNull { entity ->
            val collection = entity.json?.let {
                try { gson.fromJson<ProtocolCollection>(it) } catch (e: JsonSyntaxException) { null }
            }
            collection?.id = entity.id
            collection
        }
    }

    /**
     * This filters on the column, not the JSON; save and update write both from the same
     * workflowStatus, which keeps them in agreement.
     */
    fun findAllWithStatus(workflowStatus : Int) : List<ProtocolCollection> {
        return dao.findAllWithWorkflowStatus(workflowStatus).mapNotNull { entity ->
            val collection = entity.json?.let {
                try { gson.fromJson<ProtocolCollection>(it) } catch (e: JsonSyntaxException) { null }
            }
            collection?.id = entity.id
            collection
        }
    }

    /**
     * The list holds at most one element, the row with the highest id; startDate is not
     * considered.
     */
    fun findNewestProtocolCollection() : List<ProtocolCollection> {
        return dao.findNewestProtocolCollection().mapNotNull { entity ->
            val collection = entity.json?.let {
                try { gson.fromJson<ProtocolCollection>(it) } catch (e: JsonSyntaxException) { null }
            }
            collection?.id = entity.id
            collection
        }
    }

    /**
     * Deleting an id that has no row affects nothing and raises no error.
     */
    fun delete(id : Int) {
        dao.deleteByIds(listOf(id))
    }

    @Dao
    interface RoomDao {
        @Query("SELECT * FROM protocol_collection WHERE id IN (:ids)")
        fun findByIds(ids : List<Int>) : List<ProtocolCollectionEntity>

        @Insert fun insertAll(vararg users: ProtocolCollectionEntity): List<Long>

        @Update fun updateAll(vararg users: ProtocolCollectionEntity): Int

        @Query("SELECT * FROM protocol_collection")
        fun getAll() : List<ProtocolCollectionEntity>

        @Query("SELECT * FROM protocol_collection WHERE workflow_status == :status")
        fun findAllWithWorkflowStatus(status : Int) : List<ProtocolCollectionEntity>

        /**
         * Removes every row, whatever its status.
         */
        @Query("DELETE FROM protocol_collection")
        fun deleteAllServiceObjects()

        @Query("DELETE FROM protocol_collection WHERE id IN(:ids)")
        fun deleteByIds(ids : List<Int>)

        @Query("SELECT * FROM protocol_collection ORDER BY id DESC LIMIT 1")
        fun findNewestProtocolCollection() : List<ProtocolCollectionEntity>
    }

    companion object : KLogging()
}
