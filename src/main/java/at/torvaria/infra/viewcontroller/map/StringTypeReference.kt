/*
 * Kodein type token capturing String for injection lookups.
 */
package at.torvaria.infra.viewcontroller.map

import com.github.salomonbrys.kodein.TypeReference

internal class StringTypeReference : TypeReference<String>()
