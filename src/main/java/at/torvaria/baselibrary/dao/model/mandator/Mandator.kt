/*
 * Immutable settings record with two feature flags, predefined comment strings and an optional
 * icon config, defaulting to off, empty and null.
 */
package at.torvaria.baselibrary.dao.model.mandator

import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

data class Mandator(
    val protocolCollectionEnabled: Boolean = false,
    val iOSEnabled: Boolean = false,
    val predefinedComments: List<String> = arrayListOf(),
    val svgIconConfig: SvgIconConfig? = null)
