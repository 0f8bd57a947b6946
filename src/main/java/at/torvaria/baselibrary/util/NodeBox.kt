/*
 * Wraps a Node value as a tree node with a child list, a parent link and a root flag. addChild and
 * addParent each set only one direction, so callers must call both to link a pair.
 */
package at.torvaria.baselibrary.util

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
        return isRoot
    }

    /**
     * Compares value and children only. Comparing parent as well would recurse back down through
     * the parent's children to this node.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeBox<*>) return false
        return value == other.value && children == other.children
    }

    override fun hashCode(): Int = 31 * value.hashCode() + children.hashCode()

    /**
     * Prints only the parent's id, since printing the whole parent would loop back to this node.
     */
    override fun toString(): String = "NodeBox(value=$value, children=$children, parent=${parent?.id})"

    interface Node {
        val idValue: Long
        val orderValue: Long
    }
}
