/*
 * Captures IconManager as a type token for Kodein injection lookups.
 */
package at.torvaria.infra.view.map

import at.torvaria.infra.view.util.IconManager

import com.github.salomonbrys.kodein.TypeReference

internal class IconManagerTypeReference : TypeReference<IconManager>()
