/*
 * Creates a PushNotificationViewModel from the activity, the Application bound in Kodein and the
 * push worker.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object PushNotificationViewModelBinding : (Kodein, Activity) -> PushNotificationViewModel {

    /**
     * Only the Application comes from the container. The worker is taken directly from
     * FirebasePushNotificationWorker.singleton(), and a non-FragmentActivity makes the cast throw.
     */
    override fun invoke(kodein: Kodein, activity: Activity) =
        PushNotificationViewModel.create(
            activity as FragmentActivity,
            kodein.instance<Application>(),
            FirebasePushNotificationWorker.singleton())

}
