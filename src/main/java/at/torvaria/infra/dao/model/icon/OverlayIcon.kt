/*
 * Fixed corner overlay markers, each tied to an SVG file name.
 */
package at.torvaria.infra.dao.model.icon

enum class OverlayIcon(val path: String) {
    OPEN_TASK("open_task.svg"), OVERDUE_TASK("overdue_task.svg")
}
