/*
 * Shows the protocols of one protocol collection as a list and opens a protocol's detail screen
 * when a row is tapped. onCreate inflates the binding, sets up the toolbar and a list adapter with
 * checkboxes hidden, then observes the view model's protocolList to switch between an empty-state
 * card and the list. The collection id comes from the "ProtocolCollectionId" extra of the starting
 * intent or of a later intent delivered to onNewIntent. handleIntent passes that id to the view
 * model, which posts the loaded protocols to the observed LiveData. The binding is cleared in
 * onDestroy, so binding access after that point throws.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ActivityProtocolListResultBinding
import at.torvaria.infra.view.protocol.ProtocolListRecyclerViewAdapter
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

/**
 * Single screen whose content depends only on the collection id in its intent extras.
 */
class ProtocolListResultActivity : KodeinAppCompatActivity() {
    /**
     * Binding for the root activity
     */
    private var _binding: ActivityProtocolListResultBinding? = null

    /**
     * The ViewModel property, injected with this activity as argument.
     */
    private val viewModel: ProtocolListResultViewModel by with(this).instance()

    /**
     * The actual binding for the root activity
     */
    private val binding
        get() = _binding!!

    /**
     * The toolbar
     */
    private val myToolbar
        get() = binding.includeToolbar.toolbar

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var adapter: ProtocolListRecyclerViewAdapter

    /**
     * See [AppCompatActivity.onCreate] for more
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before any use of binding, whose getter fails with a null pointer exception
        // while _binding is null.
        _binding = ActivityProtocolListResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Add a toolbar for this activity.
        setSupportActionBar(myToolbar)
        // The up arrow this enables is handled by onSupportNavigateUp.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        title = getString(R.string.protocols)

        linearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = linearLayoutManager
        // Created without data; items arrive only through setProtocol in the observer below.
        adapter = ProtocolListRecyclerViewAdapter(null, this)
        adapter.hideCheckboxes = true
        binding.recyclerView.adapter = adapter
        // The tapped protocol's id travels under the "ProtocolId" extra to ProtocolActivity.
        adapter.onClick = { protocol ->
            val intent = Intent(this@ProtocolListResultActivity, ProtocolActivity::class.java)
            intent.putExtra("ProtocolId", protocol.id)
            startActivity(intent)
        }

        // Initial state until a non-empty list arrives: the empty card is visible and the list is
        // hidden.
        binding.cardEmptyview.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE

        observe(viewModel.protocolList) {
            // A null or empty list shows the empty card but does not clear the adapter, which
            // keeps any earlier items.
            if ((it ?: listOf()).isEmpty()) {
                binding.cardEmptyview.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                adapter.setProtocol(it ?: listOf())
                adapter.notifyDataSetChanged()
                binding.cardEmptyview.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }

        // Runs after the observer is registered; the LiveData delivers the posted list to it once
        // the activity is active.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // getInt falls back to -1 when the key is absent, and the safe calls yield null when the
        // intent or its extras are null. For example, an intent without the extra gives -1,
        // nothing is loaded and the empty card stays.
        val protocolCollectionId = intent?.extras?.getInt("ProtocolCollectionId", -1)
        protocolCollectionId?.let {
            if(protocolCollectionId > -1) {
                viewModel.loadProtocolsFromCollection(protocolCollectionId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the view references held by the binding once the activity is destroyed.
        _binding = null
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed()
        return true
    }
}
