/*
 * onCreate wires the toolbar, the date and time fields and all buttons, then handleIntent decides
 * between loading a stored roadblock and starting empty. The view model is the shared state:
 * editRoadblock feeds the form through modelToView, the two selected-comment values bring template
 * text in, and roadblockLocations holds the line across trips to the map screen. Saving rebuilds a
 * Roadblock from the form with viewToModel and passes it to the view model, which also stores the
 * ticked templates.
 */
package at.torvaria.infra.viewcontroller.roadblock

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.databinding.RoadblockActivityLayoutBinding
import at.torvaria.infra.view.form.DateFieldForm
import at.torvaria.infra.view.form.TimeFieldForm
import at.torvaria.infra.viewcontroller.protocol.CommentListActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Calendar
import java.util.Date

/**
 * Editor for one roadblock: name, description, diversion, start and end, and the line drawn in
 * RoadblockMapActivity. Opened with "RoadblockId" to edit a stored roadblock, otherwise a new one
 * is created.
 */
class RoadblockActivity : BaseLKodeinAppCompatActivity<RoadblockActivityLayoutBinding>() {

    val viewModel by with(this as FragmentActivity).instance<RoadblockViewModel>()

    private val myToolbar
        get() = binding.toolbar

    override fun inflateBinding(): RoadblockActivityLayoutBinding {
        return RoadblockActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val content = binding.containerRoadblock
        content.roadblockStartdateText.fragmentManager = supportFragmentManager
        content.roadblockStarttimeText.fragmentManager = supportFragmentManager
        content.roadblockEnddateText.fragmentManager = supportFragmentManager
        content.roadblockEndtimeText.fragmentManager = supportFragmentManager

        // This runs before the observers are attached; for a new roadblock it sets editRoadblock
        // to null, which modelToView ignores, so the form starts empty.
        handleIntent(intent)

        // Fills the form each time editRoadblock emits, for example when loadEditRoadblock
        // delivers the stored roadblock.
        observe(viewModel.editRoadblock) { modelToView(it) }

        // A picked template is appended on a new line, then the selection is reset.
        observe(viewModel.selectedRoadblockComment) { comment ->
            if (comment != null) {
                val oldText = content.descriptionEditText.text
                // With "Lane closed" already in the field and the template "Detour via B" picked,
                // the field becomes "Lane closed\nDetour via B".
                content.descriptionEditText.setText(if (oldText.isNullOrEmpty()) comment else "$oldText\n$comment")
                // Without the reset, a new observer, for example after the activity is recreated,
                // would receive the same template and append it a second time.
                viewModel.selectedRoadblockComment.postValue(null)
            }
        }
        observe(viewModel.selectedDiversionComment) { comment ->
            if (comment != null) {
                val oldText = content.diversionEditText.text
                content.diversionEditText.setText(if (oldText.isNullOrEmpty()) comment else "$oldText\n$comment")
                viewModel.selectedDiversionComment.postValue(null)
            }
        }

        content.descriptionTemplatesBtn.setOnClickListener {
            // The extra value selects which kind of template list the list screen shows.
            startActivity(Intent(this, CommentListActivity::class.java).putExtra("TypeOfComments", "roadblockComments"))
        }
        content.diversionTemplatesBtn.setOnClickListener {
            startActivity(Intent(this, CommentListActivity::class.java).putExtra("TypeOfComments", "diversionComments"))
        }

        // The line drawn so far is handed to the map, which returns the whole new line.
        content.btnOpenMapRoadblock.setOnClickListener {
            val intent = Intent(this, RoadblockMapActivity::class.java)
            // The extra carries Parcelable LatLng values, so the stored positions are converted;
            // when no line is held, no extra is sent.
            viewModel.roadblockLocations?.let { positions ->
                intent.putParcelableArrayListExtra("DrawLineLocation", ArrayList(positions.map { LatLng(it.lat, it.lng) }))
            }
            // The returned line comes back through drawLineResultLauncher.
            drawLineResultLauncher.launch(intent)
        }

        binding.saveBtn.setOnClickListener {
            // Everything, including the id, is read fresh from the form and the view model at the
            // moment of the tap.
            val roadblock = viewToModel()
            viewModel.saveOrUpdateRoadblock(roadblock)

            // Templates are saved only when their box is ticked and the text is not empty.
            if (content.descriptionTemplateCheckbox.isChecked && !roadblock.description.isNullOrEmpty()) {
                viewModel.saveRoadblockCommentTemplate(roadblock.description)
            }
            if (content.diversionDescriptionTemplateCheckbox.isChecked && !roadblock.diversionDescription.isNullOrEmpty()) {
                viewModel.saveDiversionCommentTemplate(roadblock.diversionDescription)
            }

            // The success dialog appears as soon as the save call returns, and its OK button
            // leaves the screen.
            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.success))
                setMessage(getString(R.string.roadblockSaved))
                setPositiveButton(android.R.string.ok) { _, _ ->
                    onBackPressed()
                }
                show()
            }
        }

        // Only a stored roadblock is deleted, after confirmation; a new one is just left.
        binding.discardBtn.setOnClickListener {
            // The elvis operator binds tighter than the comparison, so a null value or id becomes
            // -1 and fails the > 0 check; an id of 7 leads to the confirmation dialog.
            if (viewModel.editRoadblock.value?.id ?: -1 > 0) {
                alert(R.string.confirmRoadblockDeletion) {
                    positiveButton(android.R.string.yes) {
                        viewModel.deleteRoadblock(viewModel.editRoadblock.value?.id)
                        onBackPressed()
                    }
                    negativeButton(android.R.string.no) { }
                }.show()
            } else {
                onBackPressed()
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // A missing extras bundle and a missing key both yield -1.
        val roadblockId = intent.extras?.getInt("RoadblockId", -1) ?: -1
        // A non-negative id starts loading the stored roadblock, which reaches the form later
        // through editRoadblock; the discard button is relabelled Delete.
        if (roadblockId > -1) {
            viewModel.loadEditRoadblock(roadblockId)
            binding.discardBtn.setText(R.string.delete)
            supportActionBar?.title = getString(R.string.editRoadblock)
        } else {
            // With editRoadblock cleared, viewToModel falls back to id -1 and WORKFLOW_STATUS_NEW
            // when saving.
            viewModel.editRoadblock.value = null
            supportActionBar?.title = getString(R.string.createRoadblock)
        }
    }

    /**
     * The Activity Result API requires registration before the activity is started, which is why
     * this is done in a property initialiser.
     */
    private val drawLineResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result other than OK, or one without a list, leaves roadblockLocations as it was;
            // otherwise the returned list replaces the whole stored line.
            result.data?.getParcelableArrayListExtra<LatLng>("DrawLineLocation")?.let { list ->
                viewModel.roadblockLocations = list.map { Position(it.latitude, it.longitude) }.toMutableList()
            }
        }
    }

    /**
     * id -1 marks a new roadblock. Without a start date the start is now; the end stays open
     * without an end date.
     */
    private fun viewToModel(): Roadblock {
        val content = binding.containerRoadblock
        // The path comes from viewModel.roadblockLocations, which the map screen may have
        // replaced, not from the loaded roadblock, and editDate is always the time of saving.
        return Roadblock(
            id = viewModel.editRoadblock.value?.id ?: -1,
            workflowStatus = viewModel.editRoadblock.value?.workflowStatus ?: Roadblock.WORKFLOW_STATUS_NEW,
            name = content.formTitleText.text.toString(),
            description = content.descriptionEditText.text.toString(),
            diversionDescription = content.diversionEditText.text.toString(),
            path = viewModel.roadblockLocations ?: arrayListOf(),
            startDate = dateOf(content.roadblockStartdateText, content.roadblockStarttimeText) ?: Date(),
            endDate = dateOf(content.roadblockEnddateText, content.roadblockEndtimeText),
            openWeekend = content.openWeekendCheckbox.isChecked,
            editDate = Date()
        )
    }

    private fun modelToView(roadblock: Roadblock?) {
        // A null value arrives for a new roadblock and leaves the form unchanged.
        if (roadblock == null) return
        val content = binding.containerRoadblock
        content.formTitleText.setText(roadblock.name)
        content.descriptionEditText.setText(roadblock.description)
        content.diversionEditText.setText(roadblock.diversionDescription)
        // A line already held in the view model, such as one just drawn on the map, is kept, and
        // the stored path is used only when none is held, so a repeated emission of editRoadblock
        // does not undo a drawn line.
        viewModel.roadblockLocations = viewModel.roadblockLocations ?: roadblock.path.toMutableList()
        dateToView(roadblock.startDate, content.roadblockStartdateText, content.roadblockStarttimeText)
        // Without an end date, both end fields keep whatever they show.
        roadblock.endDate?.let { dateToView(it, content.roadblockEnddateText, content.roadblockEndtimeText) }
        content.openWeekendCheckbox.isChecked = roadblock.openWeekend
    }

    /**
     * The day of the date field at the hour and minute of the time field; null without a date.
     */
    private fun dateOf(dateField: DateFieldForm, timeField: TimeFieldForm): Date? {
        val date = dateField.date ?: return null
        // For a chosen day and a time field of (14, 30), the result is that day at 14:30:00.000 in
        // the default time zone, whatever time of day the date field carried.
        return Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, timeField.time.first)
            set(Calendar.MINUTE, timeField.time.second)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time
    }

    private fun dateToView(date: Date, dateField: DateFieldForm, timeField: TimeFieldForm) {
        // Hour and minute are taken in the default time zone, the same zone dateOf uses, so a
        // saved time is shown unchanged.
        val calendar = Calendar.getInstance().apply { time = date }
        dateField.date = date
        timeField.time = calendar.get(Calendar.HOUR_OF_DAY) to calendar.get(Calendar.MINUTE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
