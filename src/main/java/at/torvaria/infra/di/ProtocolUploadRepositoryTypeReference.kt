package at.torvaria.infra.di

import at.torvaria.infra.repository.ProtocolUploadRepository

import com.github.salomonbrys.kodein.TypeReference

// Type token used to bind ProtocolUploadRepository in the Kodein graph
internal class ProtocolUploadRepositoryTypeReference :
    TypeReference<ProtocolUploadRepository>()
