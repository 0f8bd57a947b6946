/*
 * Builds a ProfileViewModel for an activity-scoped Kodein binding. It takes the same inputs as the
 * developer-options and partner-profile bindings: the activity, the Application and the push
 * worker singleton.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.viewcontroller.profile.ProfileViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object ProfileViewModelBinding : (Kodein, Activity) -> ProfileViewModel {
    override fun invoke(scopedSingleton: Kodein, activity: Activity): ProfileViewModel {
        // A caller that is not a FragmentActivity fails here with ClassCastException.
        val fragmentActivity = activity as FragmentActivity
        val application = scopedSingleton.instance<Application>()
        return ProfileViewModel.create(
            fragmentActivity,
            application,
            FirebasePushNotificationWorker.singleton()
        )
    }
}
