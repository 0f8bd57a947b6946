/*
 * Builds the ServiceObjectDao from the database's serviceObjectDao accessor and a
 * SERVICE_OBJECT-model Gson; ProtocolDaoBinding obtains this DAO through Kodein as a constructor
 * argument.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object ServiceObjectDaoBinding : NoArgSingleton<ServiceObjectDao>({
    ServiceObjectDao(
        AppDatabase.singleton().serviceObjectDao(),
        GsonFactory.create(GsonModel.SERVICE_OBJECT)
    )
})
