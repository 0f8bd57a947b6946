/*
 * Runs a dashboard screen of tiles whose click handlers open help, partner-company, map, login and
 * profile screens. Other code calls updateTileLoginProfile and updateTilePartnercompany with the
 * current user or null. Each one sets tile visibility inside getViewAsync blocks, using that user
 * and the partner-company name and token read from default shared preferences. Both updates change
 * tileMap, tileLogin and tileProfile, so whichever runs last decides those tiles. For a signed-in
 * user, the partner tile waits for the view model's token-expiry check before it opens the partner
 * screen.
 */
package at.torvaria.infra.viewcontroller.dashboard.home

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.R
import at.torvaria.infra.controller.PartnerCompanyActivity
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.databinding.FragmentDashboardHomeBinding
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.login.LoginActivity
import at.torvaria.infra.viewcontroller.profile.ProfileActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.launch

class DashboardHomeFragment : BaseLKodeinSupportFragment() {

    companion object {

        /**
         * Sets pref and viewModel on the new fragment, but onCreate replaces both, so the values
         * passed here are overwritten once the fragment is created.
         */
        @JvmStatic
        fun newInstance(preferences: SharedPreferences, viewModel: DashboardHomeViewModel): DashboardHomeFragment {
            return DashboardHomeFragment().apply {
                this.pref = preferences
                this.viewModel = viewModel
            }
        }

    }

    private var _binding: FragmentDashboardHomeBinding? = null
    /**
     * Non-null accessor that throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    private lateinit var pref: SharedPreferences

    lateinit var viewModel: DashboardHomeViewModel
    private var isPartnercompanyVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gets the view model through Kodein, scoped to the host activity, which replaces any
        // value set by newInstance.
        viewModel = with(activity).instance<DashboardHomeViewModel>().value

        // Must be assigned here because onCreateView calls updateTilePartnercompany, which reads
        // pref, and onCreate always runs first.
        pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDashboardHomeBinding.inflate(inflater, container, false)

        // Opens WebViewActivity with the help title and help link as extras under the keys "Title"
        // and "HtmlContent".
        binding.tileInfo.setOnClickListener {
            val intent = Intent(requireContext(), WebViewActivity::class.java)
            intent.putExtra("Title", getString(R.string.help))
            intent.putExtra("HtmlContent", getString(R.string.helpLink))
            startActivity(intent)
        }

        binding.tileRegistrationPartnercompany.setOnClickListener {
            val intent = Intent(requireContext(), PartnerCompanyActivity::class.java)
            startActivity(intent)
        }

        // Casts the host to RootActivity, so a different host activity would throw
        // ClassCastException on click.
        binding.tileMap.setOnClickListener {
            (requireActivity() as RootActivity).showMap()
        }

        binding.tileLogin.setOnClickListener {
            Intent(requireContext(), LoginActivity::class.java).apply {
                // FLAG_ACTIVITY_SINGLE_TOP reuses a LoginActivity already at the top of the task
                // instead of stacking a second one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }.also {
                startActivity(it)
            }
        }

        // Sets the tiles for the no-user state from the stored partner-company values before any
        // user is known.
        updateTilePartnercompany(null)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A null user shows login and hides profile and map, and a non-null user does the reverse. It
     * also sets the profile tile to open ProfileActivity with this user under the "data" extra.
     */
    fun updateTileLoginProfile(user: InfraUser?) {
        if (user == null) {
            getViewAsync {
                binding.tileProfile.visibility = View.GONE
                binding.tileLogin.visibility = View.VISIBLE
                binding.tileMap.visibility = View.GONE
            }
        } else {
            getViewAsync {
                binding.tileProfile.visibility = View.VISIBLE
                binding.tileLogin.visibility = View.GONE
                binding.tileMap.visibility = View.VISIBLE
                binding.tileProfile.setOnClickListener {
                    val intent = Intent(requireContext(), ProfileActivity::class.java)
                    intent.putExtra("data", user)
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Example: with a null user and a stored token "abc", the partner tile is shown and titled
     * with the stored name, and registration, profile, login and map are hidden. With a null user
     * and no token, registration and login are shown instead.
     */
    fun updateTilePartnercompany(user: InfraUser?) {
        val companyName = pref.getString(UserRepository.PREF_PARTNER_COMPANY_NAME, null)
        val companyToken = pref.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, null)

        if (user == null) {
            // a stored literal "null" token counts as no token
            if (companyToken.isNullOrEmpty() || companyToken == "null") {
                getViewAsync {
                    binding.tileMap.visibility = View.GONE
                    binding.tilePartnercompany.visibility = View.GONE
                    binding.tileRegistrationPartnercompany.visibility = View.VISIBLE
                    binding.tileLogin.visibility = View.VISIBLE

                    binding.tileRegistrationPartnercompany.setOnClickListener {
                        startActivity(Intent(requireContext(), PartnerCompanyActivity::class.java))
                    }
                }
            } else {
                getViewAsync {
                    binding.tileMap.visibility = View.GONE

                    binding.tilePartnercompany.visibility = View.VISIBLE
                    binding.tileRegistrationPartnercompany.visibility = View.GONE
                    binding.tileProfile.visibility = View.GONE
                    binding.tileLogin.visibility = View.GONE

                    // When no name is stored, the layout's default title is kept.
                    if (!companyName.isNullOrEmpty()) {
                        binding.tilePartnercompany.setTitle(companyName!!)
                    }
                    binding.tilePartnercompany.setOnClickListener {
                        startActivity(Intent(requireContext(), PartnerCompanyActivity::class.java))
                    }
                }
            }
        } else {
            // For a signed-in user the token is not checked, and only the stored company name
            // decides which tiles show.
            if (!companyName.isNullOrEmpty()) {
                getViewAsync {
                    binding.tilePartnercompany.visibility = View.VISIBLE
                    binding.tileRegistrationPartnercompany.visibility = View.GONE

                    binding.tilePartnercompany.setTitle(companyName)
                    binding.tilePartnercompany.setOnClickListener {
                        // The coroutine runs in lifecycleScope, so it is cancelled if the fragment
                        // is destroyed. PartnerCompanyActivity opens only after the expiry check
                        // completes, and an exception from await stops it from opening.
                        lifecycleScope.launch {
                            viewModel.checkJwtExpired().async(this).await()

                            val intent = Intent(requireContext(), PartnerCompanyActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            } else {
                // The login and profile tiles are left as updateTileLoginProfile set them.
                getViewAsync {
                    binding.tilePartnercompany.visibility = View.GONE
                    binding.tileRegistrationPartnercompany.visibility = View.GONE
                    binding.tileMap.visibility = View.VISIBLE
                }
            }
        }
    }
}
