/*
 * Named TypeReference subclass that lets Kodein resolve TaskmanagementRepository by its type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.TaskmanagementRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelTaskmanagementRepositoryType : TypeReference<TaskmanagementRepository>()
