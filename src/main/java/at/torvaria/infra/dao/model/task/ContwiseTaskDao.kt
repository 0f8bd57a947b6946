/*
 * Stores tasks in the Room table contwise_task as a full Gson JSON snapshot plus copied columns
 * (ids, state, name, description, creator, position) that queries filter on. Writes build a
 * ContwiseTaskEntity and pass it to the inner RoomDao. Every read goes back through entityToTask,
 * which rebuilds the task from the JSON. A task's id links the two sides: -1 marks a task not yet
 * stored, and writes and reads set it from the row id so later saveOrUpdate calls reach the same
 * row.
 */
package at.torvaria.infra.dao.model.task

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import at.torvaria.baselibrary.util.map.GeoUtils

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import javax.annotation.Nonnull

import mu.KLogging

class ContwiseTaskDao(val dao: RoomDao, val gson: Gson) {

    fun saveAll(tasks: List<ContwiseTask>) {
        // Clears the table first, so afterwards it holds exactly the given list; an empty list
        // leaves it empty.
        dao.deleteAllContwiseTasks()

        tasks.forEach {
            val entity = it.run {
                ContwiseTaskEntity(0,serverId, localStartProtocolId, localFinishProtocolId,
                    state, name, description, creator, anchorPosition?.lat, anchorPosition?.lng, gson.toJson(this))
            }
            // The task takes its new row id, as tasks read back from the table do, so screens fed
            // with the loaded list (map, object, protocol) pass valid local ids.
            it.id = dao.insertOrReplaeAll(entity).first().toInt()
            it.localId = it.id
        }
    }

    fun saveOrUpdate(contwiseTask: ContwiseTask) {
        // -1 marks a task never stored; any other id is taken as an existing row's local_id.
        if (contwiseTask.id == -1) {
            save(contwiseTask)
        } else {
            update(contwiseTask)
        }

    }

    private fun save(contwiseTask: ContwiseTask) {
        val entity = ContwiseTaskEntity(0,
            contwiseTask.serverId,
            contwiseTask.localStartProtocolId,
            contwiseTask.localFinishProtocolId,
            contwiseTask.state,
            contwiseTask.name,
            contwiseTask.description,
            contwiseTask.creator,
            contwiseTask.anchorPosition?.lat,
            contwiseTask.anchorPosition?.lng,
            gson.toJson(contwiseTask)
        )

        // Keeps the generated row id so a later saveOrUpdate updates this row; falls back to -1 if
        // the insert returns no id.
        contwiseTask.id = dao.insertAll(entity).firstOrNull()?.toInt() ?: -1
    }


    private fun update(contwiseTask: ContwiseTask) {
        val entity = ContwiseTaskEntity(
            contwiseTask.id,
            contwiseTask.serverId,
            contwiseTask.localStartProtocolId,
            contwiseTask.localFinishProtocolId,
            contwiseTask.state,
            contwiseTask.name,
            contwiseTask.description,
            contwiseTask.creator,
            contwiseTask.anchorPosition?.lat,
            contwiseTask.anchorPosition?.lng,
            gson.toJson(contwiseTask)
        )

        // Room matches the row by local_id; if none exists nothing is written, and the returned
        // count is ignored.
        dao.updateAll(entity)
    }

    fun findAll(): List<ContwiseTask> {
        // Rows whose JSON is missing or unparsable are dropped instead of failing the whole read.
        return dao.getAll().mapNotNull { entityToTask(it) }
    }

    fun findAllWithStatus(status: String) = dao.findAllWithWorkflowStatus(status).mapNotNull { entityToTask(it) }

    fun findByIds(ids: List<Int>) = dao.findByIds(ids).mapNotNull { entityToTask(it) }

    fun findByLocalStartProtocolIds(ids: List<Int>): List<ContwiseTask> {
        return dao.findByLocalStartProtocolIds(ids).mapNotNull { entityToTask(it) }
    }

    fun findByLocalFinishProtocolIds(ids: List<Int>): List<ContwiseTask> {
        return dao.findByLocalFinishProtocolIds(ids).mapNotNull { entityToTask(it) }
    }

    fun findWithSearchObject(search: TaskSearch): List<ContwiseTask> {
        // Search in lat, lng, sw_lat, sw_lng, ne_lat, ne_lng, name, description, creator

        // Build where clause parameters
        val args = ArrayList<Any>()
        var query = if (search.ids.isNotEmpty()) {
            "SELECT * FROM contwise_task WHERE local_id in (${search.ids.joinToString(",")})"
        } else {
            "SELECT * FROM contwise_task WHERE (local_id > 0)"
        }

        // build where expression
        search.searchTerm?.let { searchTerm ->
            if (!searchTerm.isNullOrEmpty()) {
                // split by , , ; and blanks
                val words = searchTerm.split("[ ,;]+".toRegex()).filter(String::isNotBlank)
                if (words.isNotEmpty()) {
                    // Each word must appear in name or description. Example: "pump, valve" splits
                    // to [pump, valve] and adds two grouped clauses joined by AND.
                    query += "AND (" + words.map { "(name LIKE ? OR description LIKE ?)" }.joinToString(" AND ") + ")"
                    words.forEach { searchTerm ->
                        repeat(3 - 1) {
                            // Adds two arguments per word, one for each placeholder, in clause
                            // order; for the example the args become %pump%, %pump%, %valve%,
                            // %valve%.
                            args.add("%$searchTerm%")
                        }
                    }
                }
            }
        }
        if (search.isMyTask == true && !search.creator.isNullOrEmpty()) {
            // Applies only when the search is limited to the user's own tasks; the creator is
            // bound without added wildcards, so it must match the whole column.
            query += " AND (creator LIKE ?)"
            args.add(search.creator!!)
        }

        if (search.maxDistance != null && search.currentPosition != null) {
            val rect = GeoUtils.boundsAroundPosition(search.currentPosition!!, search.maxDistance!!)
            val sw = GeoUtils.movePosition(search.currentPosition!!, GeoUtils.Direction.NE, search.maxDistance!!)
            val ne = GeoUtils.movePosition(search.currentPosition!!, GeoUtils.Direction.SW, search.maxDistance!!)
            // A row passes if its lat/lng lie inside the rectangle from boundsAroundPosition, or
            // if its sw_/ne_ columns meet the comparisons against the two positions moved by
            // maxDistance; these numbers go into the SQL text, not the argument list.
            query += " AND ((lat >= ${rect.sw.lat} AND " +
                    "lng >= ${rect.sw.lng} AND " +
                    "lat <= ${rect.ne.lat} AND " +
                    "lng <= ${rect.ne.lng})" +
                    " OR (sw_lat <= ${sw.lat} AND " +
                    "sw_lng <= ${sw.lng} AND " +
                    "ne_lat >= ${ne.lat} AND " +
                    "ne_lng >= ${ne.lng}))"
        }

        // close query
        query += ";"

        return dao.findTaskBySearch(SimpleSQLiteQuery(query,
            args.toTypedArray())).mapNotNull { entityToTask(it) }.distinctBy { it.id }
    }

    private fun entityToTask(it: ContwiseTaskEntity): ContwiseTask? {
        return try {
            // A null json column yields null without parsing.
            it.json?.let { json -> gson.fromJson<ContwiseTask>(json) }
        } catch (ex: JsonSyntaxException) {
            null
        }?.apply {
            // The row's local_id overrides any ids serialized in the JSON, so id and localId
            // always name the stored row.
            this.id = it.id
            this.localId = it.id
        }
    }

    fun delete(id: Int) {
        dao.deleteByIds(listOf(id))
    }

    @Dao
    interface RoomDao {
        /**
         * The stored state is the LIKE pattern, and the argument is the text tested against it.
         */
        @Query("SELECT * FROM contwise_task  WHERE :state like state")
        fun findAllWithWorkflowStatus(state: String): List<ContwiseTaskEntity>

        @Query("SELECT * FROM contwise_task WHERE local_id IN (:ids)")
        fun findByIds(ids: List<Int?>): List<ContwiseTaskEntity>

        @Query("SELECT * FROM contwise_task WHERE local_start_protocol_id IN (:localStartProtocolIds)")
        fun findByLocalStartProtocolIds(localStartProtocolIds: List<Int>): List<ContwiseTaskEntity>

        @Query("SELECT * FROM contwise_task WHERE local_finish_protocol_id IN (:localProtocolIds)")
        fun findByLocalFinishProtocolIds(localProtocolIds: List<Int>): List<ContwiseTaskEntity>

        @Query("SELECT * FROM contwise_task")
        fun getAll(): List<ContwiseTaskEntity>

        @Insert
        fun insertAll(@Nonnull vararg users: ContwiseTaskEntity): List<Long>

        @Update
        fun updateAll(@Nonnull vararg users: ContwiseTaskEntity): Int

        /**
         * On a key clash REPLACE removes the old row and inserts the new one; one row id is
         * returned per entity.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertOrReplaeAll(@Nonnull vararg users: ContwiseTaskEntity): List<Long>

        @Query("DELETE FROM contwise_task WHERE local_id IN (:ids)")
        fun deleteByIds(ids: List<Int?>)

        @Query("DELETE FROM contwise_task")
        fun deleteAllContwiseTasks()

        @RawQuery
        fun findTaskBySearch(searchQuery: SupportSQLiteQuery): List<ContwiseTaskEntity>
    }

    companion object : KLogging()
}
