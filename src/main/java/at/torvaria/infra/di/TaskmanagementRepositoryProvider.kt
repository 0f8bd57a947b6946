/*
 * Creates a TaskmanagementRepository when Kodein invokes this factory. It combines the API
 * service, the user repository, the configuration, task and cache DAOs, and the Application from
 * the container with a Gson built locally. Each call returns a fresh repository.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.repository.api.TaskmanagementApiService
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson

internal object TaskmanagementRepositoryProvider :
    (NoArgBindingKodein) -> TaskmanagementRepository {

    override fun invoke(k: NoArgBindingKodein): TaskmanagementRepository {
        val taskmanagementApiService: TaskmanagementApiService =
            k.kodein.instance()
        val userRepository: UserRepository = k.kodein.instance()
        // Unlike the other dependencies, this Gson is not taken from the container. It is built
        // here for the RESOURCE model on each call, so no Gson binding in the container affects
        // this repository.
        val resourceGson: Gson = GsonFactory.create(GsonModel.RESOURCE)
        val configurationDao: ConfigurationDao = k.kodein.instance()
        val contwiseTaskDao: ContwiseTaskDao = k.kodein.instance()
        val cacheInfoDao: CacheInfoDao = k.kodein.instance()
        val application: Application = k.kodein.instance()
        // The order of these arguments must follow the constructor's parameters.
        return TaskmanagementRepository(
            taskmanagementApiService,
            userRepository,
            resourceGson,
            configurationDao,
            contwiseTaskDao,
            cacheInfoDao,
            application
        )
    }

}
