package at.torvaria.baselibrary.util

/**
 *
 * Helper class for building the tree structure
 *
 * Works only for fix tree structure for now.
 *
 */
data class RootNode<T : NodeBox.Node>(private val elements: List<T> = emptyList()) {

    /**
     * Root flag, written by setRoot.
     */
    private var isRoot: Boolean = false

    /**
     * The top-level nodes, filled by sort.
     *
     * @return List with all top-level nodes. Empty if none.
     */
    var children: List<NodeBox<T>> = emptyList()

    /**
     * Builds the tree from the given elements.
     *
     * @param elements List of nodes
     */
    init {
        // The tree is built once, from the constructor list, and is not rebuilt afterwards.
        sort(elements)
    }

    /**
     * Specify if this tree is root of itself.
     *
     * @param isRoot true if it should be the root of the tree
     */
    fun setRoot(isRoot: Boolean) {
        this.isRoot = isRoot
    }

    /**
     * @return the flag set by setRoot
     */
    fun isRoot(): Boolean {
        return isRoot
    }

    /**
     * Nodes whose order number has the length of the first one become top-level nodes,
     * longer ones are attached below the last node of the level above.
     */
    private fun sort(elements: List<T>) {

        // if list is empty do nothing
        if (elements.isEmpty()) {
            return
        }
        // The first element sets the top-level length, so the list must start with a top-level
        // node.
        val rl = chopOrdernrZeros(elements[0].orderValue).length          // length of the top-level order number
        val output = ArrayList<NodeBox<T>>()
        // Maps each depth to the node most recently seen at that depth. A child is attached to the
        // latest node one level up.
        val parents = HashMap<Int, NodeBox<T>>(9)

        for (s in elements) {
            val nb = NodeBox(s)

            val ordernr = chopOrdernrZeros(nb.orderValue)               // get "0" out of string

            if (ordernr.length == rl) {                                  	//Level-1: "T"
                output.add(nb)
                parents[0] = nb                                         // add to parent list
            }else if (ordernr.length > rl) {
                // Each extra pair of digits is one level deeper. With rl=5, "1020304" (length 7)
                // is level 1.
                val orderlevel = (ordernr.length - rl) / 2
                val lastpart = ordernr.substring(ordernr.length - 4, ordernr.length - 2)
                // An element whose digit pair before the last is "00" is skipped and never enters
                // the tree.
                if (java.lang.Long.parseLong(lastpart) == 0L)
                    continue

                var parent = parents[orderlevel - 1]
                if (parent == null)
                    // If no node exists yet at the level above, the node falls back to the latest
                    // top-level node.
                    parent = parents[0]

                parent?.addChild(nb)                              // if after T level than Level-1 (S-level)
                parent?.let { nb.addParent(it) }                    // add parent of child
                parents[orderlevel] = nb                            // add to parent list
            }
        }

        children = output
    }

    /**
     * removes all 0 from orderstring except orderfix level 1 from Last
     *
     * @param ordernr -> to chop 0 from
     * @return same string without trailing 0
     */
    fun chopOrdernrZeros(ordernr: Long): String {
        var ordernr = ordernr
        var orderS = ordernr.toString()
        var realTrailingZeros = 0L

        //idx position to big or orderFixLength -> exit loop
        while (orderS.lastIndexOf("00") >= 5) {
            // This checks the final two digits. The loop stops at the first nonzero pair.
            realTrailingZeros = java.lang.Long.parseLong(orderS.substring(orderS.length - 2, orderS.length))

            //real trailing zeros
            if (realTrailingZeros != 0L) {
                break
            } else {
                // Example: 1020300 becomes "10203". Here "00" starts at index 5, so it is chopped,
                // and then no "00" remains.
                ordernr = java.lang.Long.parseLong(orderS.substring(0, orderS.length - 2))  // chop 0
                orderS = "" + ordernr
            }
        }

        return orderS
    }
}
