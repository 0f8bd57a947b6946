/*
 * Builds the RoadblockDao from the database's roadblockDao accessor and a Gson that GsonFactory
 * creates for GsonModel.RESOURCE.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object RoadblockDaoBinding : NoArgSingleton<RoadblockDao>({
    RoadblockDao(
        AppDatabase.singleton().roadblockDao(),
        GsonFactory.create(GsonModel.RESOURCE)
    )
})
