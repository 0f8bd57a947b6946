package at.torvaria.infra.viewcontroller.serviceobject

import com.github.salomonbrys.kodein.TypeReference

/**
 * Kodein key for the screen's view model type.
 */
internal class ServiceObjectViewModelTypeReference : TypeReference<ServiceObjectViewModel>()
