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
import com.github.salomonbrys.kodein.KodeinAwareBase
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance

/**
 * Object used as a Kodein no-arg provider function: every invoke resolves each dependency by its
 * declared type and passes them positionally to the ProtocolRepository constructor, so argument
 * order here must match that constructor.
 */
internal object ProtocolRepositoryProvider :
    (NoArgBindingKodein) -> ProtocolRepository {

    override fun invoke(k: NoArgBindingKodein): ProtocolRepository {
        // The cast throws ClassCastException when the binding context is not a KodeinAwareBase;
        // every lookup below relies on it succeeding.
        val protocolDao: ProtocolDao = (k as KodeinAwareBase).kodein.instance()
        val contwiseTaskDao: ContwiseTaskDao = (k as KodeinAwareBase).kodein.instance()
        val protocolCollectionDao: ProtocolCollectionDao =
            (k as KodeinAwareBase).kodein.instance()
        val protocolCollectionPositionDao: ProtocolCollectionPositionDao =
            (k as KodeinAwareBase).kodein.instance()
        val trackmanagementRepo: TrackmanagementRepository =
            (k as KodeinAwareBase).kodein.instance()
        val userRepo: UserRepository = (k as KodeinAwareBase).kodein.instance()
        val protocolGeneratorRepository: ProtocolUploadRepository =
            (k as KodeinAwareBase).kodein.instance()
        val application: Application = (k as KodeinAwareBase).kodein.instance()
        // Two of these arguments are repositories, so a binding that resolves back to
        // ProtocolRepository would recurse during construction.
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
