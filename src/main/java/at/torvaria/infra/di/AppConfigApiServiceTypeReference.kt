package at.torvaria.infra.di

import at.torvaria.infra.repository.api.AppConfigApiService

import com.github.salomonbrys.kodein.TypeReference

// Type token used to bind AppConfigApiService in the Kodein graph
internal class AppConfigApiServiceTypeReference :
    TypeReference<AppConfigApiService>()
