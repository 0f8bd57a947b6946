/*
 * Holds one mandator's feature switches, all off by default, and its SVG icon configuration; id
 * defaults to -1.
 */
package at.torvaria.infra.dao.model.mandator

import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

data class Mandator(
        val id: Int = -1,
        val protocolCollectionEnabled: Boolean = false,
        val trackmanagementClosure: Boolean = false,
        val taskManagementEnabled: Boolean = false,
        val taskTemplatesEnabled: Boolean = false,
        val svgIconConfig: SvgIconConfig
)
