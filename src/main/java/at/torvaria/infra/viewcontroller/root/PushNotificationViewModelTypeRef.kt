package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class PushNotificationViewModelTypeRef : TypeReference<PushNotificationViewModel>()
