package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.viewcontroller.map.MapViewModel

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class MapViewModelTypeRef : TypeReference<MapViewModel>()
