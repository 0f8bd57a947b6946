/*
 * Exposes lookups of a single task and a service object by id, backed by two DAOs that create must
 * set before either load call runs. The service object is published through LiveData, while the
 * task is returned directly to the caller.
 */
package at.torvaria.infra.viewcontroller.task

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.ContwiseTaskDao

class TaskViewModel : ViewModel() {
    lateinit var serviceObjectDao: ServiceObjectDao
    lateinit var taskDao: ContwiseTaskDao

    val serviceObject: MutableLiveData<ServiceObject> = MutableLiveData()

    fun loadServiceObject(serviceObjectId: Int) {
        // A null lookup posts nothing, so observers keep whatever service object was posted
        // before.
        serviceObjectDao.findById(serviceObjectId)?.let {
            this.serviceObject.postValue(it)
        }
    }

    fun loadTask(id: Int): ContwiseTask? {
        // The single id is wrapped in a list; if several rows come back, the first is returned,
        // and an empty result yields null.
        val resultListOfData = taskDao.findByIds(listOf(id))
        return if (resultListOfData.isNotEmpty()) {
            resultListOfData.first()
        } else {
            null
        }
    }

    companion object {
        fun create(activity: FragmentActivity,
                   serviceObjectDao: ServiceObjectDao,
                   taskDao: ContwiseTaskDao)
                : TaskViewModel {
            // Same activity-scoped instance on every call for this activity, so the DAOs are
            // overwritten on repeated create.
            val viewModel = ViewModelProviders.of(activity).get(TaskViewModel::class.java)
            viewModel.serviceObjectDao = serviceObjectDao
            viewModel.taskDao = taskDao

            return viewModel
        }
    }
}
