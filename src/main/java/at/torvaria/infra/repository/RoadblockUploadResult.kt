/*
 * Pairs a list of roadblocks with an optional message; both fields are reassignable.
 */
package at.torvaria.infra.repository

import at.torvaria.infra.dao.model.roadblock.Roadblock

data class RoadblockUploadResult(var roadblocks: List<Roadblock>,
                                 var message: String? = null)
