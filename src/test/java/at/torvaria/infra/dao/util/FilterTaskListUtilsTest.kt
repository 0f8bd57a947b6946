/*
 * Checks FilterTaskListUtils.filterTasks, which narrows tasks to one service object through the
 * targetId property and by kind through the simpleTask property, keeping the input order.
 */
package at.torvaria.infra.dao.util

import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.viewcontroller.task.TaskListType
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterTaskListUtilsTest {

    private fun task(id: Int, targetId: Int, simpleTask: Boolean?) =
        ContwiseTask(id, Feature.fromGeometry(Point.fromLngLat(11.0, 47.0), JsonObject().apply {
            addProperty("targetId", targetId)
            // With null the property is left out entirely, not set to false.
            if (simpleTask != null) addProperty("simpleTask", simpleTask)
        }))

    /**
     * Tasks 1, 2 and 4 target object 7 and task 3 targets 8; their simpleTask values are true,
     * false, true and absent.
     */
    private val tasks = listOf(task(1, 7, true), task(2, 7, false), task(3, 8, true), task(4, 7, null))

    private fun ids(serviceObjectId: Int?, type: TaskListType? = null) =
        FilterTaskListUtils.filterTasks(tasks, serviceObjectId, type)?.map { it.id }

    @Test
    fun keepsTheObjectsTasksOfTheChosenKind() {
        // Without a type, every task of target 7 is kept.
        assertEquals(listOf(1, 2, 4), ids(7))
        assertEquals(listOf(1), ids(7, TaskListType.ProtocolTasks))
        // a task without the simpleTask property is no protocol task
        assertEquals(listOf(2, 4), ids(7, TaskListType.OtherTasks))
        // no object (-1 from an intent, null from the protocol screen): every target
        assertEquals(listOf(1, 3), ids(-1, TaskListType.ProtocolTasks))
        // Without an object and without a type, the whole list comes back unchanged.
        assertEquals(listOf(1, 2, 3, 4), ids(null))
    }
}
