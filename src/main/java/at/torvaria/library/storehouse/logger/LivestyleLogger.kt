/*
 * Collects event strings in order until reset; printEvent renders them comma-joined in
 * parentheses, for example (a,b).
 */
package at.torvaria.library.storehouse.logger

class LivestyleLogger {

    private val events = mutableListOf<String>()

    fun add(event: String) {
        events.add(event)
    }

    fun reset() {
        events.clear()
    }

    fun printEvent(): String {
        return "(${events.joinToString(",")})"
    }
}
