/*
 * Captures the RoadblockRepository type as a reference for Kodein bindings.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.RoadblockRepository

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolMapViewModelRoadblockRepositoryType : TypeReference<RoadblockRepository>()
