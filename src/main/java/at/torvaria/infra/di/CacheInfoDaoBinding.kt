/*
 * Builds the CacheInfoDao from the cacheInfoDao accessor of AppDatabase.singleton() and a Gson
 * that GsonFactory creates for GsonModel.OTHER.
 */
package at.torvaria.infra.di

import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object CacheInfoDaoBinding : NoArgSingleton<CacheInfoDao>({
    CacheInfoDao(
        AppDatabase.singleton().cacheInfoDao(),
        GsonFactory.create(GsonModel.OTHER)
    )
})
