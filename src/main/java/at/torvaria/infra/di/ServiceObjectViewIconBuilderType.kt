/*
 * TypeReference subclass that keeps IconBuilder's type for a Kodein lookup.
 */
package at.torvaria.infra.di

import at.torvaria.infra.service.util.icon.IconBuilder
import com.github.salomonbrys.kodein.TypeReference

internal class ServiceObjectViewIconBuilderType : TypeReference<IconBuilder>()
