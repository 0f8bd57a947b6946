/*
 * Reports roadblock upload progress as a total item count and the current item.
 */
package at.torvaria.infra.repository

interface RoadblockUploadListener {
    fun progress(totalItems: Int, currentItem: Int)
}
