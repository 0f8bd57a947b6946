/*
 * The activity shows a preference fragment that is built in code, not from XML. The fragment
 * reaches the activity's viewModel through a cast to its host, asks it for the subscribed topics
 * and writes the answer into the second entry's summary once it arrives. The base URL entry is
 * saved directly by the preference framework.
 */
package at.torvaria.infra.viewcontroller.setting

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ActivityDeveloperoptionsBinding
import at.torvaria.infra.repository.UserRepository

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

/**
 * Developer options: the server base URL the Application reads in developer mode and the push
 * topics Firebase holds for this device.
 */
class DeveloperOptionsActivity : BaseLKodeinAppCompatActivity<ActivityDeveloperoptionsBinding>() {

    /**
     * Kept public so the nested fragment can reach it through its host activity.
     */
    val viewModel: DeveloperOptionsViewModel by with(this as FragmentActivity).instance()

    override fun inflateBinding(): ActivityDeveloperoptionsBinding {
        return ActivityDeveloperoptionsBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = getString(R.string.navDeveloper)

        // This runs on every onCreate, so after recreation the restored fragment is replaced by a
        // fresh one.
        supportFragmentManager.beginTransaction().replace(binding.container.id, DeveloperOptionsFragment()).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    class DeveloperOptionsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val screen = preferenceManager.createPreferenceScreen(requireContext())

            // Stored in the default preferences under the key the Application reads when it
            // builds "basePath", so a change applies after a restart.
            val baseUrl = EditTextPreference(requireContext())
            baseUrl.key = UserRepository.PREF_BASE_URL
            baseUrl.title = getString(R.string.developerBaseUrl)
            // The summary shows the stored URL, or the framework's "not set" text while it is
            // empty.
            baseUrl.summaryProvider = EditTextPreference.SimpleSummaryProvider.getInstance()
            baseUrl.isIconSpaceReserved = false
            screen.addPreference(baseUrl)

            // Without a key nothing is stored for this entry; it only displays its summary.
            val topics = Preference(requireContext())
            topics.title = getString(R.string.developerSubscribedTopics)
            topics.isIconSpaceReserved = false
            screen.addPreference(topics)

            // The topics are requested only after the screen is set; the cast ties this fragment
            // to DeveloperOptionsActivity and throws ClassCastException under any other host.
            preferenceScreen = screen

            // on error the storehouse's simple handler passes no list
            val showTopics: (Boolean, List<String>?) -> Unit = { success, topicList ->
                topics.summary = if (success) topicList.orEmpty().joinToString("\n") else getString(R.string.generalErrorInfo)
            }
            (requireActivity() as DeveloperOptionsActivity).viewModel.loadSubscribedTopicsFromFirebase(showTopics)
        }
    }
}
