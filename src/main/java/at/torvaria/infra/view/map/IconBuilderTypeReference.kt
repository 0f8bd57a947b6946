/*
 * Captures IconBuilder as a type token for Kodein injection lookups.
 */
package at.torvaria.infra.view.map

import at.torvaria.infra.service.util.icon.IconBuilder

import com.github.salomonbrys.kodein.TypeReference

internal class IconBuilderTypeReference : TypeReference<IconBuilder>()
