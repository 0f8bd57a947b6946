/*
 * Builds the ProtocolCollectionPositionDao by pairing the database's protocolCollectionPositionDao
 * accessor with a Gson created for GsonModel.RESOURCE, matching the model used by
 * ProtocolCollectionDaoBinding.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object ProtocolCollectionPositionDaoBinding : NoArgSingleton<ProtocolCollectionPositionDao>({
    ProtocolCollectionPositionDao(
        AppDatabase.singleton().protocolCollectionPositionDao(),
        GsonFactory.create(GsonModel.RESOURCE)
    )
})
