/*
 * Creates the RoadblockUploadRepository from a Kodein-resolved RoadblockUploadApi and Application
 * plus a Gson created for GsonModel.RESOURCE, the same model RoadblockDaoBinding uses for stored
 * roadblocks.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.RoadblockUploadRepository
import at.torvaria.infra.repository.api.RoadblockUploadApi
import com.github.salomonbrys.kodein.instance

internal object RoadblockUploadRepositoryBinding : NoArgSingleton<RoadblockUploadRepository>({
    RoadblockUploadRepository(
        instance<RoadblockUploadApi>(),
        GsonFactory.create(GsonModel.RESOURCE),
        instance<Application>()
    )
})
