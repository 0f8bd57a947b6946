/*
 * Captures the ConfigurationDao type so Kodein can bind or look it up.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ConfigurationDao

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolMapViewModelConfigurationDaoType : TypeReference<ConfigurationDao>()
