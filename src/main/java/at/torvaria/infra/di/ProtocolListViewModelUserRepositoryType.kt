/*
 * TypeReference subclass preserving UserRepository as the list view model's lookup type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolListViewModelUserRepositoryType : TypeReference<UserRepository>()
