/*
 * Holds task totals and derives a task's reminder state from its due date and state.
 */
package at.torvaria.infra.dao.model.serviceobject

import at.torvaria.infra.dao.model.task.ContwiseTask
import java.util.Calendar

class TaskInfo(val count: Int, val stateCount: StateCount, val reminderCoount: ReminderCoount) {

    companion object {
        fun reminderState(task: ContwiseTask) : String? {
            val todoUntil = task.todoUntil
            if (todoUntil != null && task.state != ContwiseTask.WORKFLOW_STATUS_FINISHED
                    && task.state != ContwiseTask.WORKFLOW_STATUS_CLOSED) {

                val calendar = Calendar.getInstance()
                val now = calendar.time

                return when {
                    // A due date equal to now is not yet overdue, since before is strict.
                    todoUntil.before(now) -> ContwiseTask.REMINDER_STATE_OVERDUE
                    else -> null
                }
            }
            return null
        }
    }
}
