/*
 * Builds the ProtocolCollectionDao by pairing the database's protocolCollectionDao accessor with a
 * Gson created for GsonModel.RESOURCE, like the other protocol DAO bindings in this package.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object ProtocolCollectionDaoBinding : NoArgSingleton<ProtocolCollectionDao>({
    ProtocolCollectionDao(
        AppDatabase.singleton().protocolCollectionDao(),
        GsonFactory.create(GsonModel.RESOURCE)
    )
})
