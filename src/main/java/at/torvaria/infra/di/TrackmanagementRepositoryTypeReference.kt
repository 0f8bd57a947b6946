package at.torvaria.infra.di

import at.torvaria.infra.repository.TrackmanagementRepository

import com.github.salomonbrys.kodein.TypeReference

// Type token used to bind TrackmanagementRepository in the Kodein graph
internal class TrackmanagementRepositoryTypeReference :
    TypeReference<TrackmanagementRepository>()
