/*
 * Builds the ContwiseTaskDao from the database's contwiseTaskDao accessor and a Gson for
 * GsonModel.SERVICE_OBJECT, the same model ServiceObjectDaoBinding passes to its DAO.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object ContwiseTaskDaoBinding: NoArgSingleton<ContwiseTaskDao>({
    ContwiseTaskDao(
        AppDatabase.singleton().contwiseTaskDao(),
        GsonFactory.create(GsonModel.SERVICE_OBJECT)
    )
})
