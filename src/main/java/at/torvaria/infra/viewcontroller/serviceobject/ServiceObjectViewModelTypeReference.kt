@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package at.torvaria.infra.viewcontroller.serviceobject

import com.github.salomonbrys.kodein.TypeReference

/**
 * Kodein key for the screen's view model type.
 */
class ServiceObjectViewModelTypeReference : TypeReference<ServiceObjectViewModel>()
