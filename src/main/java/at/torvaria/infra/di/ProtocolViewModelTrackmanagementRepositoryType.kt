/*
 * Named TypeReference subclass that lets Kodein resolve the TrackmanagementRepository by type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.TrackmanagementRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelTrackmanagementRepositoryType : TypeReference<TrackmanagementRepository>()
