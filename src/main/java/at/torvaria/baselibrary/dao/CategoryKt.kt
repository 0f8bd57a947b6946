@file:JvmName("CategoryKt")

package at.torvaria.baselibrary.dao

import at.torvaria.baselibrary.util.NodeBox
import at.torvaria.baselibrary.util.RootNode
import at.torvaria.baselibrary.view.model.SimpleCategory

/**
 * Extension function to get the simple category list
 */
fun List<NodeBox<Category>>.getAsSimpleCategory(): List<SimpleCategory> {
    // Keeps list order and converts only the top-level entries, not their children.
    val simpleCategoryList: MutableList<SimpleCategory> = ArrayList()

    this.forEach { nodeBox ->
        simpleCategoryList.add(nodeBox.value.getAsSimpleCategory())
    }

    return simpleCategoryList
}

/**
 * Extension function to get the category by ID
 */
fun List<NodeBox<Category>>.getById(categoryId: Long): NodeBox<Category>?{
    // Depth-first pre-order: an entry is checked before its children, and the first match wins.
    // Returns null for an empty list or when no id matches.
    var temp: NodeBox<Category>? = null

    for(entry in this) {
        if(entry.value.id == categoryId) {
            temp = entry
            break
        } else {
            temp = entry.children.getById(categoryId)
            if(temp != null)
                break
        }
    }

    return temp
}

/**
 * Extension function to get the category by export name
 *
 * HINT: Starting from RootNode
 */
fun RootNode<Category>.getByExportName(name: String) : NodeBox<Category>? {
    // The root itself is not compared. Each child subtree is searched in order, and the first
    // pre-order match is returned.
    var nodeBox: NodeBox<Category>? = null

    for(rootNodeChild in this.children) {
        nodeBox = rootNodeChild.getByExportName(name)
        if(nodeBox != null)
            break
    }

    return nodeBox
}

fun NodeBox<Category>.getByExportName(name: String) : NodeBox<Category>? {
    var nodeBox: NodeBox<Category>? = null

    // A node matches before any of its descendants are checked.
    if(this.value.exportName == name) {
        return this
    }
    else {
        for(child in this.children) {
            nodeBox = child.getByExportName(name)

            if(nodeBox != null)
                break
        }
    }

    return nodeBox
}

fun List<NodeBox<Category>>.getByExportName(name: String): List<NodeBox<Category>> {
    // Unlike the tree searches, this compares only the list's own entries, visits no children and
    // returns every match. The result is empty when nothing matches.
    val nodeBoxList: MutableList<NodeBox<Category>> = ArrayList()

    for (node in this) {
        if(node.value.exportName == name) {
            nodeBoxList.add(node)
        }
    }

    return nodeBoxList
}

/**
 * Extension function to get all summer mobile categories
 */
fun List<NodeBox<Category>>.getSummerMobile(): List<NodeBox<Category>> {
    // Tests top-level entries only and keeps list order; children are not searched. The other flag
    // filters below behave the same way.
    val nodeBoxList: MutableList<NodeBox<Category>> = ArrayList()

    for (node in this) {
        if(node.value.displayInSummerMobile) {
            nodeBoxList.add(node)
        }
    }

    return nodeBoxList
}

/**
 * Extension function to get all winter or summer mobile categories
 */
fun List<NodeBox<Category>>.getWinterOrSummerMobile(): List<NodeBox<Category>> {
    val nodeBoxList: MutableList<NodeBox<Category>> = ArrayList()

    for (node in this) {
        // An entry is kept if either season flag is set.
        if(node.value.displayInWinterMobile || node.value.displayInSummerMobile) {
            nodeBoxList.add(node)
        }
    }

    return nodeBoxList
}

/**
 * Extension function to get all show by mobile categories
 *
 * Expressions: showOverviewMobile
 */
fun List<NodeBox<Category>>.getShowByMobile(): List<NodeBox<Category>> {
    val nodeBoxList: MutableList<NodeBox<Category>> = ArrayList()

    for (node in this) {
        if(node.value.showOverviewMobile) {
            nodeBoxList.add(node)
        }
    }

    return nodeBoxList
}

/**
 * Extension function to get all winter mobile categories
 */
fun List<NodeBox<Category>>.getWinterMobile(): List<NodeBox<Category>> {
    val nodeBoxList: MutableList<NodeBox<Category>> = ArrayList()

    for (node in this) {
        if(node.value.displayInWinterMobile) {
            nodeBoxList.add(node)
        }
    }

    return nodeBoxList
}

/**
 * Extension function to get all ids
 */
fun List<NodeBox<Category>>.getIds(): List<Long> {
    val idList: MutableList<Long> = ArrayList()

    for(node in this) {
        // Collects top-level ids only, in list order, and keeps duplicates.
        idList.add(node.value.id)
    }

    return idList
}
