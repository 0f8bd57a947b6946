/*
 * Room database that holds the cache-info and base-configuration tables and is shared through one
 * companion-held instance. initialize() must run before singleton(), which otherwise throws
 * IllegalStateException. Each initialize() call builds a new instance and replaces the previous
 * one under a class-level lock.
 */
package at.torvaria.contwisepushlibrary.dao.util

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import at.torvaria.baselibrary.databasemanager.BaseConfigurationEntity
import at.torvaria.baselibrary.databasemanager.CacheInfoEntity
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.databasemanager.BaseConfigurationDao

/**
 * Raising the version without a migration wipes the stored tables, because the builder below falls
 * back to destructive migration.
 */
@Database(
    entities = [
        CacheInfoEntity::class,
        BaseConfigurationEntity::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun cacheInfoDao(): CacheInfoDao.RoomDao
    abstract fun configurationDao(): BaseConfigurationDao.RoomDao

    companion object {
        var singleton: AppDatabase? = null

        fun singleton(): AppDatabase {
            return singleton ?: throw IllegalStateException("Must Initialize Db before using singleton()")
        }

        fun initialize(context: Context) {
            synchronized(AppDatabase::class) {
                // Main-thread queries are allowed, so DAO calls from the UI thread do not throw.
                singleton = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "Oesterreichfx_db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }
    }

}
