/*
 * Builds the ProtocolDao from the database's protocolDao accessor, a RESOURCE-model Gson and a
 * ServiceObjectDao resolved through Kodein, which ServiceObjectDaoBinding constructs with its own
 * SERVICE_OBJECT Gson.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import com.github.salomonbrys.kodein.instance

internal object ProtocolDaoBinding : NoArgSingleton<ProtocolDao>({
    ProtocolDao(
        AppDatabase.singleton().protocolDao(),
        GsonFactory.create(GsonModel.RESOURCE),
        instance<ServiceObjectDao>()
    )
})
