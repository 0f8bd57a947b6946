@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.viewcontroller.map.MapViewModel

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
class MapViewModelTypeRef : TypeReference<MapViewModel>()
