/*
 * Persists Protocol objects in Room by serializing each whole object to JSON, while copying its
 * workflow status and service object id into their own columns so they can be queried. Writes go
 * through saveOrUpdate, which inserts when the id is -1, otherwise updates, and writes the
 * generated id back onto the model. Every read goes through addProtocol, which parses the JSON,
 * restores the row id and attaches the service object loaded from ServiceObjectDao. Rows whose
 * JSON is missing or malformed are left out of the results.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject

import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import mu.KLogging

/**
 * Dao holding all the protocols.
 */
class ProtocolDao(
    val dao: RoomDao, val gson: Gson,
    val serviceObjectDao: ServiceObjectDao
) {

    companion object : KLogging()

    @Dao
    interface RoomDao {
        @Query("SELECT * FROM protocol")
        fun getAll(): List<ProtocolEntity>

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(vararg users: ProtocolEntity): List<Long>

        @Update
        fun updateAll(vararg users: ProtocolEntity): Int

        @Query("SELECT * FROM protocol WHERE serviceObjectId IN (:ids)")
        fun findByServiceObjectIds(ids: List<Int>): List<ProtocolEntity>

        @Query("SELECT * FROM protocol WHERE id IN (:ids)")
        fun findByIds(ids: List<Int>): List<ProtocolEntity>

        @Query("SELECT * FROM protocol WHERE workflowStatus = :status")
        fun findAllWithWorkflowStatus(status: Int): List<ProtocolEntity>

        @Query("SELECT * FROM protocol WHERE workflowStatus = :status AND serviceObjectId IS NOT NULL")
        fun findAllWithNewServiceObjectIds(status: Int): List<ProtocolEntity>

        @Query("DELETE FROM protocol")
        fun deleteAllServiceObjects()

        @Query("DELETE FROM protocol WHERE id IN (:ids)")
        fun deleteByIds(ids: List<Int>)
    }

    fun saveOrUpdate(protocol: Protocol) {
        // Null image entries are removed before serializing, so the stored JSON never holds them.
        protocol.images = protocol.images.filterNotNull()

        // -1 marks a protocol that was never stored; any other id is treated as an existing row.
        if (protocol.id == -1) {
            save(protocol)
        } else {
            update(protocol)
        }
    }

    private fun save(model: Protocol) {
        // Key 0 lets Room generate the id; the JSON still carries id -1, which addProtocol
        // replaces with the row id on read.
        val ids = dao.insertAll(
            ProtocolEntity(
                0,
                model.workflowStatus,
                model.serviceObject?.id,
                gson.toJson(model)
            )
        )
        val id = ids.firstOrNull()
        // insertAll returns one row id per entity; if none comes back the model keeps -1, so the
        // next saveOrUpdate inserts again.
        model.id = id?.toInt() ?: -1
    }

    private fun update(model: Protocol) {
        // Matches by primary key; if no row has this id nothing is written, and the returned count
        // is not checked.
        dao.updateAll(
            ProtocolEntity(
                model.id,
                model.workflowStatus,
                model.serviceObject?.id,
                gson.toJson(model)
            )
        )
    }

    fun findAll(): List<Protocol> {
        return dao.getAll().mapNotNull(this::addProtocol)
    }

    fun findAllWithStatus(status: Int): List<Protocol> {
        return dao.findAllWithWorkflowStatus(status).mapNotNull(this::addProtocol)
    }

    fun findByIds(ids: List<Int>): List<Protocol> {
        return dao.findByIds(ids).mapNotNull(this::addProtocol)
    }

    fun findByServiceObject(serviceObject: ServiceObject): List<Protocol> {
        return dao.findByServiceObjectIds(listOf(serviceObject.id)).mapNotNull(this::addProtocol)
    }


    fun findAllNewServiceObjectIds(): Set<Int> {
        // Only new protocols that reference a service object count, and the set removes repeats:
        // new protocols on objects 4, 4 and 7 give {4, 7}.
        return dao.findAllWithNewServiceObjectIds(Protocol.WORKFLOW_STATUS_NEW).mapNotNull { it.serviceObjectId }.toSet()
    }

    fun addProtocol(protocolEntity: ProtocolEntity): Protocol? {
        // Null JSON and a JsonSyntaxException both yield null, so callers using mapNotNull skip
        // such rows.
        val result = protocolEntity.json?.let {
            try {
                gson.fromJson<Protocol>(
                    it,
                    removeTypeWildcards(object : TypeToken<Protocol>() {}.type)
                )
            } catch (ignored: JsonSyntaxException) {
                null
            }
        }

        // The row id overrides whatever id was serialized in the JSON.
        result?.id = protocolEntity.id
        // The service object is fetched anew for each row and replaces the one inside the JSON,
        // costing one lookup per protocol read.
        protocolEntity.serviceObjectId?.let {
            val serviceObject = serviceObjectDao.findById(it)
            result?.serviceObject = serviceObject
        }
        return result
    }

    fun delete(id: Int) {
        dao.deleteByIds(listOf(id))
    }

}
