/*
 * After the map library is initialised and the toolbar and zoom buttons are set up, the task id
 * from the intent is passed to loadTask, which returns the task directly. setModelToView fills the
 * views from the task, places it on the map and, if the task has a target, starts
 * loadServiceObject. The loaded service object comes back through the serviceObject observer,
 * which fills the teaser card.
 */
package at.torvaria.infra.viewcontroller.task

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.TaskActivityLayoutBinding
import at.torvaria.infra.view.serviceobject.ServiceObjectTheaserView
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import java.text.SimpleDateFormat

/**
 * Shows one task, opened with the extra "TaskId" (its local id): name, description, state, dates,
 * comment, its place on a map and the service object it targets. The finish button opens a
 * protocol that finishes the task.
 */
class TaskActivity : BaseLKodeinAppCompatActivity<TaskActivityLayoutBinding>() {
    private val viewModel by with(this as FragmentActivity).instance<TaskViewModel>()

    override fun inflateBinding() = TaskActivityLayoutBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Mapbox must be initialised before the layout holding the map view is inflated.
        Mapbox.getInstance(this)
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.tasks)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val content = binding.containerTask
        // Each tap reads the current zoom and animates one level in, once the map is ready; the
        // minus button does the same one level out.
        content.imageViewZoomPlus.setOnClickListener {
            content.mapView.getMapAsync { map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom + 1))
            }
        }
        content.imageViewZoomMinus.setOnClickListener {
            content.mapView.getMapAsync { map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom - 1))
            }
        }

        // A null service object leaves the teaser as it was.
        observe(viewModel.serviceObject) { serviceObject ->
            serviceObject?.let {
                content.serviceObjectTheaserView.poiName = it.title
                content.serviceObjectTheaserView.poiDescription = it.description
                // Each emission installs a new listener bound to that emission's service object
                // id.
                content.serviceObjectTheaserView.setOnItemClickListener(object : ServiceObjectTheaserView.OnItemClickListener {
                    override fun onInfoClick(view: ServiceObjectTheaserView) {
                        val intent = Intent(this@TaskActivity, ServiceObjectActivity::class.java)
                        intent.putExtra("ServiceObjectId", serviceObject.id)
                        startActivity(intent)
                    }
                })
            }
        }

        // The safe cast turns a missing extra or a non-Int value into -1.
        val taskId = intent.getSerializableExtra("TaskId") as? Int ?: -1
        // When loadTask returns null, nothing is filled in and the finish button gets no listener.
        viewModel.loadTask(taskId)?.let { setModelToView(it) }
    }

    @SuppressLint("SimpleDateFormat")
    private fun setModelToView(task: ContwiseTask) {
        val content = binding.containerTask
        // The pattern is day, month and four-digit year, formatted in the default time zone.
        val sdf = SimpleDateFormat("dd.MM.yyyy")

        content.tvName.text = task.name
        content.vcDescription.visibility = if (task.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        content.tvDescription.text = task.description
        content.tvStatus.text = getString(task.workflowStatusRes)
        // Each optional block hides when its value is missing, with a null date giving null text.
        content.cvCreatedAt.visibility = if (task.creatingDate != null) View.VISIBLE else View.GONE
        content.tvCreatedAt.text = task.creatingDate?.let { getString(R.string.createdAt, sdf.format(it)) }
        // A null taskSettings counts as not showing, so a due date is shown only when it is
        // present and showToDoUntil is true.
        content.cvTodoUntil.visibility =
            if (task.todoUntil != null && task.taskSettings?.showToDoUntil == true) View.VISIBLE else View.GONE
        content.tvTodoUntil.text = task.todoUntil?.let { sdf.format(it) }
        content.cvComment.visibility = if (task.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        content.tvComment.text = task.comment

        // The map shows only this task.
        content.mapView.showTasks(listOf(task), true) {}
        // Without an anchor position the camera keeps its start; with one it jumps, not animates,
        // to zoom 18 on it.
        task.anchorPosition?.let { position ->
            content.mapView.getMapAsync { map ->
                map.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(position.lat, position.lng))
                    .zoom(18.0)
                    .build()
            }
        }

        // The result arrives through the serviceObject observer; without a targetId the teaser
        // stays empty.
        task.targetId?.let { viewModel.loadServiceObject(it) }

        binding.finishTaskBtn.setOnClickListener {
            val intent = Intent(this, ProtocolActivity::class.java)
            // The protocol screen receives a list of task ids, which here holds just this task's
            // id.
            intent.putIntegerArrayListExtra("TaskIds", arrayListOf(task.id))
            startActivity(intent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
