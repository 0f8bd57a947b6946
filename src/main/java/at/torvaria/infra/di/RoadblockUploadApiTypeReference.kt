package at.torvaria.infra.di

import at.torvaria.infra.repository.api.RoadblockUploadApi

import com.github.salomonbrys.kodein.TypeReference

// Type token used to bind RoadblockUploadApi in the Kodein graph
internal class RoadblockUploadApiTypeReference :
    TypeReference<RoadblockUploadApi>()
