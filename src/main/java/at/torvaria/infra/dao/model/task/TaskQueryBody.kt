/*
 * Immutable task query fields, each defaulted so callers set only what they need.
 */
package at.torvaria.infra.dao.model.task

data class TaskQueryBody(
    val agentIds: List<String> = listOf(),
    val onlyOwnerTasks: Boolean = false,
    val searchTerm: String? = null,
    val taskShema: String? = null
)
