/*
 * Captures the ServiceObjectDao type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ServiceObjectDao

import com.github.salomonbrys.kodein.TypeReference

internal class TaskViewModelServiceObjectDaoType : TypeReference<ServiceObjectDao>()
