/*
 * Shows one protocol collection on a map, with its dates, protocol count, track length and
 * editable comment, and lets the user save the comment or delete the collection. An id from the
 * intent is handed to ProtocolRepository, and the screen refills itself whenever the repository's
 * detailProtocolCollection changes. Save and discard both read that same shared value. The map
 * view gets every Activity lifecycle callback forwarded to it, and the binding is valid only
 * between onCreate and onDestroy.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ActivityProtocolCollectionBinding
import at.torvaria.infra.repository.ProtocolRepository
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.DisableTelemetryUtils
import mu.KotlinLogging

class ProtocolCollectionActivity : KodeinAppCompatActivity() {

    val logger = KotlinLogging.logger {}

    private var _binding: ActivityProtocolCollectionBinding? = null
    /**
     * Throws if read before inflation in onCreate or after onDestroy clears the backing field.
     */
    private val binding get() = _binding!!

    val protocolRepository: ProtocolRepository by instance()

    private val myToolbar: Toolbar get() = binding.includeToolbar.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mapbox is initialised before the layout that holds the map view is inflated.
        Mapbox.getInstance(this)
        _binding = ActivityProtocolCollectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        DisableTelemetryUtils.disable()
        // Runs after setContentView because handleIntent relabels the discard button through the
        // binding.
        handleIntent(intent)
        setSupportActionBar(myToolbar)
        supportActionBar?.title = getString(R.string.title_activity_protocol_collection)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The saved state is passed on so the map view can restore itself.
        binding.mapView.onCreate(savedInstanceState)

        observe(this, protocolRepository.detailProtocolCollection) {
            if (it != null) {
                // A null value is skipped, so the fields keep their previous contents.
                binding.mapView.showProtocolCollection(it, protocolRepository.findProtocolsByIds(it.protocolIds))
                binding.mapView.fitProtocolCollectionLineBounds()
                binding.rtEditText.setText(it.comment ?: "")
                binding.protocolCollectionStartedAtTxt.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(it.startDate)
                // A collection without an end date shows the "currently running" text instead of a
                // finish time.
                binding.protocolCollectionFinishedAtTxt.text = if (it.endDate != null)
                    DateFormat.LONG.asSimpleDateFormat().formatOrNull(it.endDate!!)
                else getString(R.string.currentlyRunning)
                binding.protocolCollectionNoOfProtocolsTxt.text = it.protocolIds.size.toString()
                // trackLength is divided by 1000 for the kilometre string; 4200 gives 4.2 if the
                // field is floating point and 4 if it is an integer.
                binding.protocolCollectionLengthOfTrackTxt.text = getString(R.string.lengthKm, it.trackLength/1000)
            }
        }

        binding.saveBtn.setOnClickListener {
            // The typed comment is written into the shared collection first; the !! on the next
            // line throws if no collection has arrived yet.
            protocolRepository.detailProtocolCollection.value?.comment = binding.rtEditText.text.toString()
            protocolRepository.saveOrUpdateProtocolCollection(protocolRepository.detailProtocolCollection.value!!)
            // Pressing OK closes the screen after the save.
            with(AlertDialog.Builder(this@ProtocolCollectionActivity))
            {
                setTitle(getString(R.string.success))
                setMessage(getString(R.string.protocolCollectionSaved))
                setPositiveButton(android.R.string.ok) { _, _ ->
                    onBackPressed()
                }
                show()
            }
        }

        binding.discardBtn.setOnClickListener {
            // Parses as (id ?: -1) > 0, so only a collection with a positive id asks for
            // confirmation and is deleted; a missing value or an id of 0 or below just leaves.
            if (protocolRepository.detailProtocolCollection.value?.id ?: -1 > 0) {
                alert(R.string.confirmProtocolCollectionDeletion) {
                    positiveButton(android.R.string.yes) {
                        protocolRepository.deleteProtocolCollection(protocolRepository.detailProtocolCollection.value?.id)
                        onBackPressed()
                    }
                    negativeButton(android.R.string.no) {
                    }
                }.show()
            } else {
                onBackPressed()
            }
        }

        binding.imageViewZoomPlus.setOnClickListener {
            // The map loads asynchronously, so the zoom waits for it and steps one level from the
            // current camera zoom.
            binding.mapView.getMapAsync {
                    map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom+1))
            }
        }

        binding.imageViewZoomMinus.setOnClickListener {
            binding.mapView.getMapAsync {
                    map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom-1))
            }
        }

        binding.mapView.setClickable(false)
    }

    private fun handleIntent(intent: Intent?) {
        // Missing extras give null and a missing key gives the default -1, and both skip loading;
        // an id of 0 still passes the check.
        val protocolId: Int? = intent?.extras?.getInt("ProtocolCollectionId", -1)
        if (protocolId != null && protocolId > -1) {
            protocolRepository.findProtocolCollectionById(protocolId)
            binding.discardBtn.setText(R.string.delete)
        }
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        binding.mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
        // Cleared only after the map view is destroyed, since that call still goes through the
        // binding.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view stores its own state in the same bundle.
        binding.mapView.onSaveInstanceState(outState)
    }

    //setup actionBar back button
    override fun onSupportNavigateUp(): Boolean {
        // Returning true reports the up navigation as handled.
        onBackPressed()
        return true
    }
}
