/*
 * Captures the TaskmanagementRepository type as a reference for Kodein bindings.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.TaskmanagementRepository

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolMapViewModelTaskmanagementRepositoryType : TypeReference<TaskmanagementRepository>()
