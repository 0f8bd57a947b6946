package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.RoadblockUploadRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

/**
 * Kodein no-arg provider for RoadblockRepository; each dependency is resolved by declared type and
 * passed in constructor order.
 */
internal object RoadblockRepositoryProvider :
    (NoArgBindingKodein) -> RoadblockRepository {

    override fun invoke(k: NoArgBindingKodein): RoadblockRepository {
        // A failed cast or a missing binding for any type below aborts construction with an
        // exception.
        val roadblockDao: RoadblockDao = (k as KodeinAwareBase).kodein.instance()
        val configurationDao: ConfigurationDao = (k as KodeinAwareBase).kodein.instance()
        val userRepo: UserRepository = (k as KodeinAwareBase).kodein.instance()
        val trackmanagementRepo: TrackmanagementRepository =
            (k as KodeinAwareBase).kodein.instance()
        val roadblockGeneratorRepository: RoadblockUploadRepository =
            (k as KodeinAwareBase).kodein.instance()
        val application: Application = (k as KodeinAwareBase).kodein.instance()
        // Order is positional and must stay aligned with the RoadblockRepository constructor
        // parameters.
        return RoadblockRepository(
            roadblockDao,
            configurationDao,
            userRepo,
            trackmanagementRepo,
            roadblockGeneratorRepository,
            application
        )
    }

}
