package at.torvaria.baselibrary.util

/**
 * Wraps a value in a tree node. addChild and addParent each set one link only, so callers must set
 * both sides themselves.
 */
data class NodeBox<T : NodeBox.Node>(
    val value: T,
    val children: MutableList<NodeBox<T>> = mutableListOf(),
    var parent: NodeBox<T>? = null
) {
    val orderValue get() = value.orderValue
    val id get() = value.idValue
    private var isRoot: Boolean = false

    fun addChild(newElement: NodeBox<T>) {
        children.add(newElement)
    }

    fun addParent (newElement: NodeBox<T>) {
        this.parent = newElement
    }

    fun setRoot(isRoot: Boolean) {
        this.isRoot = isRoot
    }

    fun isRoot(): Boolean {
        return children.isEmpty()
    }

    interface Node {
        val idValue: Long
        val orderValue: Long
    }
}
