/*
 * Holds an optional TaskCount for each of five reminder due periods.
 */
package at.torvaria.infra.dao.model.serviceobject

class ReminderCoount(
    val overdue: TaskCount?,
    val today: TaskCount?,
    val tomorrow: TaskCount?,
    val inTwoDay: TaskCount?,
    val inSevenDay: TaskCount?
)
