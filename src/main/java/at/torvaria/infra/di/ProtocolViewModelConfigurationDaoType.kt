/*
 * Named TypeReference subclass that lets Kodein resolve ConfigurationDao by its type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ConfigurationDao
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelConfigurationDaoType : TypeReference<ConfigurationDao>()
