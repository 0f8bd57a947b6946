/*
 * Captures the ProtocolRepository type as a reference for Kodein bindings.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.ProtocolRepository

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolMapViewModelProtocolRepositoryType : TypeReference<ProtocolRepository>()
