/*
 * Checks that AppDatabase opens older on-disk schemas and keeps their data. databaseOfVersion lets
 * the singleton create the current file, closes it, reshapes the tables with plain SQLiteDatabase
 * and lowers user_version. It then initializes the singleton again, so the next open sees the
 * older version. Each test then reads through a DAO to show the resulting tables have the expected
 * shape and content.
 */
package at.torvaria.infra.dao.util

import android.database.sqlite.SQLiteDatabase
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Turns the app's database into one of [version]: the tables of 16, then [downgrade]. */
    private fun databaseOfVersion(version: Int, downgrade: (SQLiteDatabase) -> Unit): AppDatabase {
        AppDatabase.initialize(context)
        // Asking for writableDatabase forces Room to create the file with the current tables;
        // close releases it before it is edited directly.
        AppDatabase.singleton().openHelper.writableDatabase
        AppDatabase.singleton().close()
        SQLiteDatabase.openDatabase(context.getDatabasePath("MyDatabase").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            downgrade(it)
            // This sets SQLite's user_version, which Room reads as the schema version on the next
            // open.
            it.version = version
        }
        // A fresh instance is needed because the previous one was closed and holds the old state.
        AppDatabase.initialize(context)
        return AppDatabase.singleton()
    }

    @Test
    fun aVersion13DatabaseKeepsItsCacheTimestampsAndOpensWithTheTablesOf16() {
        val db = databaseOfVersion(13) {
            // The version 13 layout lacks these four tables and keeps cache times in
            // data_timestamp instead.
            listOf("cache_info", "configuration", "protocol_collection_position", "contwise_task").forEach { table -> it.execSQL("DROP TABLE $table") }
            it.execSQL("CREATE TABLE data_timestamp (`key` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `additional_json` TEXT, PRIMARY KEY(`key`))")
            it.execSQL("INSERT INTO data_timestamp VALUES ('service_object', 1000, NULL)")
        }

        // The test expects 1000 ms saved under service_object in data_timestamp to be readable
        // through the cache info DAO.
        assertEquals(Date(1000L), CacheInfoDao(db.cacheInfoDao(), Gson()).getCacheDate("service_object"))
        // The position table must exist after opening, even though it is empty.
        assertEquals(0, ProtocolCollectionPositionDao(db.protocolCollectionPositionDao(), Gson()).getAllByProtocolCollectionId().size)
        db.close()
    }

    @Test
    fun aVersion15DatabaseOpensWithTheTaskTableOf16() {
        val db = databaseOfVersion(15) {
            it.execSQL("DROP TABLE contwise_task")
            // Replaces the task table with the version 15 column set.
            it.execSQL("CREATE TABLE contwise_task (`id` INTEGER NOT NULL, `server_id` INTEGER, `local_start_protocol_id` INTEGER, `local_finish_protocol_id` INTEGER, `state` TEXT NOT NULL, `json` TEXT, PRIMARY KEY(`id`))")
        }

        // Reading through the DAO works only if the table has the current shape; no rows are
        // expected.
        assertEquals(emptyList<ContwiseTask>(), ContwiseTaskDao(db.contwiseTaskDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT)).findAll())
        db.close()
    }
}
