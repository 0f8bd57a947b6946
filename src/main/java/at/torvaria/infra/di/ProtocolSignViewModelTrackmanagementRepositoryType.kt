/*
 * Captures the TrackmanagementRepository type as a runtime-readable reference for Kodein lookups.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.TrackmanagementRepository

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolSignViewModelTrackmanagementRepositoryType : TypeReference<TrackmanagementRepository>()
