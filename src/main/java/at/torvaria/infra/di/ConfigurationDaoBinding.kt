/*
 * Builds the ConfigurationDao from the database's configurationDao accessor and a Gson created for
 * GsonModel.RESOURCE, the model the protocol and roadblock DAO bindings also use.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel

internal object ConfigurationDaoBinding : NoArgSingleton<ConfigurationDao>({
    ConfigurationDao(
        AppDatabase.singleton().configurationDao(),
        GsonFactory.create(GsonModel.RESOURCE)
    )
})
