/*
 * Defines the Room database: eight entity tables at schema version 16, one abstract DAO accessor
 * per table that Room implements, and the migrations that upgrade older on-disk schemas to 16. A
 * single instance lives in the companion object. initialize must run before singleton() is called,
 * or singleton() throws. Each migration's SQL must produce tables that match the entity classes,
 * because Room checks the schema when it opens the database.
 */
package at.torvaria.infra.dao.util

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import at.torvaria.baselibrary.databasemanager.BaseConfigurationDao
import at.torvaria.baselibrary.databasemanager.BaseConfigurationEntity
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.databasemanager.CacheInfoEntity
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionEntity
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionEntity
import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.protocol.ProtocolEntity
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.resource.ServiceObjectEntity
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.dao.model.roadblock.RoadblockEntity
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.model.task.ContwiseTaskEntity

@Database(
	entities = [
		CacheInfoEntity::class,
		BaseConfigurationEntity::class,
		ProtocolEntity::class,
		ProtocolCollectionEntity::class,
		ServiceObjectEntity::class,
		RoadblockEntity::class,
		ProtocolCollectionPositionEntity::class,
		ContwiseTaskEntity::class
	],
	version = 16
)
abstract class AppDatabase : RoomDatabase() {

	abstract fun configurationDao(): BaseConfigurationDao.RoomDao

	abstract fun cacheInfoDao(): CacheInfoDao.RoomDao

	abstract fun protocolDao(): ProtocolDao.RoomDao

	abstract fun protocolCollectionDao(): ProtocolCollectionDao.RoomDao

	abstract fun serviceObjectDao(): ServiceObjectDao.ServiceObjectRoomDao

	abstract fun roadblockDao(): RoadblockDao.RoomDao

	abstract fun protocolCollectionPositionDao(): ProtocolCollectionPositionDao.RoomDao

	abstract fun contwiseTaskDao(): ContwiseTaskDao.RoomDao

	companion object {

		/**
		 * Upgrades from 13. The rows of data_timestamp are copied column for column into the new
		 * cache_info table before data_timestamp is dropped, so cached timestamps survive. The
		 * configuration and protocol_collection_position tables start empty.
		 */
		val MIGRATION_13_14 = object : Migration(13, 14) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("CREATE TABLE cache_info (`key` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `additional_json` TEXT, PRIMARY KEY(`key`))")
				database.execSQL("INSERT INTO cache_info (`key`, `timestamp`, `additional_json`) SELECT `key`, `timestamp`, `additional_json` FROM `data_timestamp`")
				database.execSQL("DROP TABLE data_timestamp")
				database.execSQL("CREATE TABLE configuration (`key` TEXT NOT NULL, `additional_json` TEXT, PRIMARY KEY(`key`))")

				database.execSQL("CREATE TABLE protocol_collection_position (`id` INTEGER NOT NULL, `position_lng` REAL NOT NULL, `position_lat` REAL NOT NULL, `protocol_collection_id` INTEGER NOT NULL, PRIMARY KEY(`id`))")
			}
		}

		val MIGRATION_14_15 = object : Migration(14, 15) {
			override fun migrate(database: SupportSQLiteDatabase) {
				// Creates contwise_task keyed by `id`. The step from 15 to 16 replaces this
				// layout.
				database.execSQL("CREATE TABLE contwise_task (`id` INTEGER NOT NULL, `server_id` INTEGER, `local_start_protocol_id` INTEGER, `local_finish_protocol_id` INTEGER, `state` TEXT NOT NULL, `json` TEXT, PRIMARY KEY(`id`))")
			}
		}

		/**
		 * Drops the version-15 contwise_task table and recreates it keyed by local_id, adding
		 * name, description, creator and coordinates. Rows stored under version 15 are not carried
		 * over.
		 */
		val MIGRATION_15_16 = object : Migration(15, 16) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("DROP TABLE contwise_task")
				database.execSQL("CREATE TABLE contwise_task (`local_id` INTEGER NOT NULL, `server_id` INTEGER, `local_start_protocol_id` INTEGER, `local_finish_protocol_id` INTEGER, `state` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `creator` TEXT, `lat` REAL, `lng` REAL, `json` TEXT, PRIMARY KEY(`local_id`))")
			}
		}

		/**
		 * A direct path from 14, where contwise_task does not exist yet, so the table is only
		 * created. Room prefers the migration that reaches the highest version, so a version-14
		 * database takes this step instead of going through 15.
		 */
		val MIGRATION_14_16 = object : Migration(14, 16) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("CREATE TABLE contwise_task (`local_id` INTEGER NOT NULL, `server_id` INTEGER, `local_start_protocol_id` INTEGER, `local_finish_protocol_id` INTEGER, `state` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `creator` TEXT, `lat` REAL, `lng` REAL, `json` TEXT, PRIMARY KEY(`local_id`))")
			}
		}

		/**
		 * Holds the database built by initialize and stays null until then.
		 */
		var singleton: AppDatabase? = null

		fun singleton(): AppDatabase {
			if (singleton == null) {
				throw IllegalStateException("Must Initialize Db before using singleton()")
			}
			return singleton!!
		}

		/**
		 * Builds the database file "MyDatabase" from the application context, so a passed-in
		 * Activity is not retained. The lock only serialises concurrent calls; each call still
		 * builds and stores a new instance. Upgrades can start from 13, 14 or 15.
		 */
		fun initialize(context: Context) {
			synchronized(AppDatabase::class) {
				singleton = Room.databaseBuilder(
					context.applicationContext,
					AppDatabase::class.java, "MyDatabase"
				)
					.allowMainThreadQueries()
					.addMigrations(MIGRATION_13_14)
					.addMigrations(MIGRATION_14_15)
					.addMigrations(MIGRATION_15_16)
					.addMigrations(MIGRATION_14_16)
					.build()
			}
		}
	}
}
