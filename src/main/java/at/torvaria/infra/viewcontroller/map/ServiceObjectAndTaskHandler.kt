/*
 * Turns a combined service object and task load result into map state. Loading shows the progress
 * bar. Success with data and a mandator draws the service objects with icons and the mandator's
 * SVG icon config. It also passes the open or in-progress tasks to a follow-up action that shows
 * them. Every other outcome hides the progress bar here.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.library.storehouse.ResponseListener

internal class ServiceObjectAndTaskHandler(
    val responseListener: ResponseListener<Pair<List<ServiceObject>, List<ContwiseTask>>>,
    val mapFragment: MapFragment
) :
    (View) -> Unit {
    override fun invoke(p1: View) {
        when (responseListener) {
            is ResponseListener.Loading -> {
                mapFragment.binding.progressBar.visibility = View.VISIBLE
            }
            is ResponseListener.Success -> {
                val data = responseListener.response.data
                if (data != null) {
                    // Icons and mandator come from the view model, not from the response. Without
                    // a mandator nothing is drawn.
                    val icons = mapFragment.viewModel.loadIcons()
                    mapFragment.mandator = mapFragment.viewModel.loadMandator()
                    if (mapFragment.mandator != null) {
                        val tasks = data.second.filter {
                            it.state == ContwiseTask.WORKFLOW_STATUS_OPEN
                                    || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                        }
                        // All tasks go to showServiceObjects, but only the filtered list reaches
                        // ShowTasksAction. On this path the progress bar is hidden only inside
                        // ShowTasksAction.
                        mapFragment.binding.mapView.showServiceObjects(
                            data.first,
                            data.second,
                            mapFragment.showWays,
                            icons,
                            mapFragment.mandator!!.svgIconConfig,
                            ShowTasksAction(mapFragment, tasks)
                        )
                    } else {
                        mapFragment.binding.progressBar.visibility = View.GONE
                    }
                } else {
                    mapFragment.binding.progressBar.visibility = View.GONE
                }
            }
            is ResponseListener.Error -> {
                mapFragment.binding.progressBar.visibility = View.GONE
            }
            else -> {
                mapFragment.binding.progressBar.visibility = View.GONE
            }
        }
    }

}
