/*
 * Gives Kodein a factory for RoadblockRepository. Each call looks up two DAOs, two repositories,
 * the upload repository and the Application from the container, then hands them to a new
 * repository in that order.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.RoadblockUploadRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

internal object RoadblockRepositoryProvider :
    (NoArgBindingKodein) -> RoadblockRepository {

    override fun invoke(k: NoArgBindingKodein): RoadblockRepository {
        // A missing binding for any type below aborts construction with an
        // exception.
        val roadblockDao: RoadblockDao = k.kodein.instance()
        val configurationDao: ConfigurationDao = k.kodein.instance()
        val userRepo: UserRepository = k.kodein.instance()
        val trackmanagementRepo: TrackmanagementRepository =
            k.kodein.instance()
        val roadblockGeneratorRepository: RoadblockUploadRepository =
            k.kodein.instance()
        // The Application also comes from the container, so it must be bound before this factory
        // first runs.
        val application: Application = k.kodein.instance()
        // The order of these arguments must follow the constructor's parameters.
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
