/*
 * Captures the UserRepository type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.UserRepository

import com.github.salomonbrys.kodein.TypeReference

internal class TaskListViewModelUserRepositoryType : TypeReference<UserRepository>()
