/*
 * Builds a ProtocolRepository for the Kodein container as a no-argument binding function. Each
 * call pulls every dependency from the container by type and passes them in order to the
 * constructor, so each call yields a new repository. The object holds no state. The container must
 * also bind TrackmanagementRepository, UserRepository and ProtocolUploadRepository, since this
 * repository depends on them.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.ProtocolUploadRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

internal object ProtocolRepositoryProvider :
    (NoArgBindingKodein) -> ProtocolRepository {

    override fun invoke(k: NoArgBindingKodein): ProtocolRepository {
        // The declared variable type is the type that instance() infers, so these annotations
        // select which binding each lookup uses.
        val protocolDao: ProtocolDao = k.kodein.instance()
        val contwiseTaskDao: ContwiseTaskDao = k.kodein.instance()
        val protocolCollectionDao: ProtocolCollectionDao =
            k.kodein.instance()
        val protocolCollectionPositionDao: ProtocolCollectionPositionDao =
            k.kodein.instance()
        val trackmanagementRepo: TrackmanagementRepository =
            k.kodein.instance()
        val userRepo: UserRepository = k.kodein.instance()
        val protocolGeneratorRepository: ProtocolUploadRepository =
            k.kodein.instance()
        val application: Application = k.kodein.instance()
        // Arguments are positional and must match the constructor's parameter order.
        return ProtocolRepository(
            protocolDao,
            contwiseTaskDao,
            protocolCollectionDao,
            protocolCollectionPositionDao,
            trackmanagementRepo,
            userRepo,
            protocolGeneratorRepository,
            application
        )
    }

}
