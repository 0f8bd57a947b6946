/*
 * Named TypeReference subclass that lets Kodein resolve ServiceObjectDao by its type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelServiceObjectDaoType : TypeReference<ServiceObjectDao>()
