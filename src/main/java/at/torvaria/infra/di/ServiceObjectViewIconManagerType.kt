/*
 * TypeReference subclass that keeps IconManager's type for a Kodein lookup.
 */
package at.torvaria.infra.di

import at.torvaria.infra.view.util.IconManager
import com.github.salomonbrys.kodein.TypeReference

internal class ServiceObjectViewIconManagerType : TypeReference<IconManager>()
