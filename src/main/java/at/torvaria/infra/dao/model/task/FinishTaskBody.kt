package at.torvaria.infra.dao.model.task

/**
 * Body of the finish-task call; the comment is optional.
 */
data class FinishTaskBody(
    val comment: String? = null
)
