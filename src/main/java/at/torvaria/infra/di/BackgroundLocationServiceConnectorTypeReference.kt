package at.torvaria.infra.di

import at.torvaria.infra.service.location.BackgroundLocationServiceConnector

import com.github.salomonbrys.kodein.TypeReference

// Type token used to bind BackgroundLocationServiceConnector in the Kodein graph
internal class BackgroundLocationServiceConnectorTypeReference :
    TypeReference<BackgroundLocationServiceConnector>()
