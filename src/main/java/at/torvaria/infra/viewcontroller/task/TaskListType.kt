/*
 * Enum with two values, ProtocolTasks and OtherTasks, naming kinds of task list.
 */
package at.torvaria.infra.viewcontroller.task

enum class TaskListType {
    ProtocolTasks,
    OtherTasks
}
