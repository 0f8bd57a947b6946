package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeViewModel

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class DashboardHomeViewModelTypeRef : TypeReference<DashboardHomeViewModel>()
