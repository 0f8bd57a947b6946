/*
 * TypeReference subclass preserving RoadblockRepository as the lookup type for the list view
 * model.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.RoadblockRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolListViewModelRoadblockRepositoryType : TypeReference<RoadblockRepository>()
