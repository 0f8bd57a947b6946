/*
 * Filters a list of tasks in memory and keeps their order. A task must pass both the target test
 * and the kind test, and the two tests are independent.
 */
package at.torvaria.infra.dao.util

import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.viewcontroller.task.TaskListType

/**
 * Narrows a task list to one service object and one kind of task, for the object, task list and
 * protocol screens.
 */
object FilterTaskListUtils {

    /**
     * Keeps the tasks whose targetId is serviceObjectId; null or -1 keeps every target. ProtocolTasks
     * keeps the simple tasks (opened natively and finished with a protocol), OtherTasks the rest
     * (also a task without the simpleTask property), null both kinds. The protocol screen passes fromProtocol = true; the filter is the same.
     */
    fun filterTasks(
        tasks: List<ContwiseTask>,
        serviceObjectId: Int?,
        type: TaskListType? = null,
        fromProtocol: Boolean = false
    ): List<ContwiseTask>? {
        // For example, with serviceObjectId 5 and ProtocolTasks, a task with target 5 and
        // simpleTask true is kept. A task with target 7, or target 5 with simpleTask missing or
        // false, is dropped.
        return tasks.filter { task ->
            // read from the feature: the simpleTask getter throws for a task without the property
            val simpleTask = task.feature.getProperty("simpleTask")?.asBoolean == true
            (serviceObjectId == null || serviceObjectId == -1 || task.targetId == serviceObjectId) &&
                when (type) {
                    TaskListType.ProtocolTasks -> simpleTask
                    TaskListType.OtherTasks -> !simpleTask
                    // With no type given, only the target test applies.
                    null -> true
                }
        }
    }
}
