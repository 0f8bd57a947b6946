/*
 * Builds a DeveloperOptionsViewModel for an activity-scoped Kodein binding. It combines the
 * requesting activity, the Application from the scoped container and the push worker, which comes
 * from that worker's own singleton accessor rather than from Kodein.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.viewcontroller.setting.DeveloperOptionsViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object DeveloperOptionsViewModelBinding : (Kodein, Activity) -> DeveloperOptionsViewModel {
    override fun invoke(scopedSingleton: Kodein, activity: Activity): DeveloperOptionsViewModel {
        // Any activity that is not a FragmentActivity makes this cast throw ClassCastException
        // before the Application is resolved.
        val fragmentActivity = activity as FragmentActivity
        val application = scopedSingleton.instance<Application>()
        return DeveloperOptionsViewModel.create(
            fragmentActivity,
            application,
            FirebasePushNotificationWorker.singleton()
        )
    }
}
