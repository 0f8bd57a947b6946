/*
 * Named TypeReference subclass that lets Kodein resolve ProtocolRepository by its type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.ProtocolRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelProtocolRepositoryType : TypeReference<ProtocolRepository>()
