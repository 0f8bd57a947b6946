/*
 * Stores each Roadblock as one Room row: the whole object goes into the JSON column, with the
 * status copied out for queries. Reads parse the JSON back, take the id from the row, and silently
 * skip rows that cannot be parsed. Callers must save a roadblock before relying on its id, because
 * saveOrUpdate writes the new row id into the passed object.
 */
package at.torvaria.infra.dao.model.roadblock

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class RoadblockDao(val dao: RoomDao, val gson: Gson) {

    fun saveOrUpdate(roadblock: Roadblock) {
        // -1 marks a roadblock that has no database row yet; id 0 lets the database assign one.
        if (roadblock.id == -1) {
            // The JSON is written while id is still -1, which is harmless because reads replace it
            // with the row id. An empty insert result leaves the id at -1.
            roadblock.id = dao.insertAll(RoadblockEntity(0, roadblock.workflowStatus, gson.toJson(roadblock))).firstOrNull()?.toInt() ?: -1
        } else {
            // Room's @Update matches by primary key, so an id with no row changes nothing; the
            // returned count is not checked.
            dao.updateAll(RoadblockEntity(roadblock.id, roadblock.workflowStatus, gson.toJson(roadblock)))
        }
    }

    fun findAll(): List<Roadblock> = dao.getAll().mapNotNull(this::entityToRoadblock)

    fun findByIds(ids: List<Int>): List<Roadblock> = dao.findByIds(ids).mapNotNull(this::entityToRoadblock)

    fun findAllWithStatus(workflowStatus: Int): List<Roadblock> =
        dao.findAllWithWorkflowStatus(workflowStatus).mapNotNull(this::entityToRoadblock)

    fun delete(id: Int) {
        dao.deleteByIds(listOf(id))
    }

    /**
     * Rows with null or unparseable JSON are dropped; the row id overrides the id in the JSON.
     */
    private fun entityToRoadblock(entity: RoadblockEntity): Roadblock? {
        val roadblock = entity.json?.let {
            try { gson.fromJson<Roadblock>(it) } catch (e: JsonSyntaxException) { null }
        }
        // The row's id wins over whatever id the JSON holds.
        roadblock?.id = entity.id
        return roadblock
    }

    @Dao
    interface RoomDao {
        @Insert
        fun insertAll(vararg users: RoadblockEntity): List<Long>

        @Update
        fun updateAll(vararg users: RoadblockEntity): Int

        @Query("DELETE FROM roadblock")
        fun deleteAllRoadblocks()

        @Query("SELECT * FROM roadblock")
        fun getAll(): List<RoadblockEntity>

        /**
         * This queries the separate status column, so it depends on saveOrUpdate keeping that
         * column equal to the status inside the JSON.
         */
        @Query("SELECT * FROM roadblock WHERE workflow_status = :status")
        fun findAllWithWorkflowStatus(status: Int): List<RoadblockEntity>

        @Query("SELECT * FROM roadblock WHERE id IN (:ids)")
        fun findByIds(ids: List<Int>): List<RoadblockEntity>

        @Query("DELETE FROM roadblock WHERE id IN (:ids)")
        fun deleteByIds(ids: List<Int>)
    }
}
