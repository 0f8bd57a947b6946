/*
 * Shows a service object's description and places the object on a map, framing the camera on the
 * object's geometry. onCreateView initialises Mapbox before inflating the layout that holds the
 * MapView. onViewCreated wires the two zoom buttons to step the camera by one level. setData shows
 * or hides the description block and draws the object with the given icons when an icon config is
 * present. It then moves the camera according to whether the geometry is a point, a line or a
 * polygon. Two display flags are read once from the default shared preferences in onCreate.
 */
package at.torvaria.infra.viewcontroller.serviceobject.info

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.asPositionBounds
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.databinding.FragmentServiceobjectInfoBinding
import at.torvaria.infra.repository.UserRepository

import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

class ServiceObjectInfoFragment : BaseLKodeinSupportFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): ServiceObjectInfoFragment {
            return ServiceObjectInfoFragment()
        }
    }

    private var _binding: FragmentServiceobjectInfoBinding? = null
    private val binding get() = _binding!!

    private var showTasks = false
    private var showWays = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags are read once per fragment creation, and a key that was never stored gives
        // false. A later preference change is only seen after the fragment is created again.
        this.showWays =
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
        this.showTasks =
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewAsync {
            // Each tap animates one zoom level away from the current camera: 14.0 becomes 15.0
            // here, or 13.0 with the minus button. The map is fetched asynchronously on every tap.
            binding.imageViewZoomPlus.setOnClickListener {
                binding.mapView.getMapAsync { map ->
                    map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom + 1))
                }
            }
            binding.imageViewZoomMinus.setOnClickListener {
                binding.mapView.getMapAsync { map ->
                    map.animateCamera(CameraUpdateFactory.zoomTo(map.cameraPosition.zoom - 1))
                }
            }
            binding.mapView.isClickable = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Mapbox has to be initialised before a MapView is inflated, so this call comes before the
        // binding is inflated.
        Mapbox.getInstance(requireContext())
        _binding = FragmentServiceobjectInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    fun setData(
        description: String,
        obj: ServiceObject,
        icons: List<Icon>,
        svgIconConfig: SvgIconConfig?
    ) {
        setModelToView(description, obj, icons, svgIconConfig)
    }

    private fun setModelToView(
        description: String,
        obj: ServiceObject,
        icons: List<Icon>,
        svgIconConfig: SvgIconConfig?
    ) {
        getViewAsync {
            // An empty description hides the whole description container instead of showing an
            // empty text view.
            if (description.isNotEmpty()) {
                binding.vcDescription.visibility = View.VISIBLE
                binding.tvDescription.text = description
            } else {
                binding.vcDescription.visibility = View.GONE
            }
            // Without a stored mandator there is no icon config to draw the object with; the
            // description and the camera still follow it.
            svgIconConfig?.let {
                // The call draws a list holding only this object, together with an empty second
                // list, the flag true, the icons and the config. The callback does nothing.
                binding.mapView.showServiceObjects(
                    arrayListOf(obj),
                    arrayListOf(),
                    true,
                    icons,
                    it
                ) {
                }
            }
            // The camera is set even when nothing was drawn.
            setMapViewCamera(obj.feature.geometry())
        }
    }

    /**
     * Reads binding, so it needs the view to exist. Each supported geometry kind gets its own
     * framing. A null geometry, or any other kind such as a MultiPoint, matches no branch and
     * leaves the camera where it was.
     */
    internal fun setMapViewCamera(geometry: Geometry?) {
        when (geometry) {
            is Point -> {
                // A point centres the camera on itself at a fixed zoom of 18, with no animation.
                binding.mapView.getMapAsync { map ->
                    map.cameraPosition = CameraPosition.Builder()
                        .target(LatLng(geometry.latitude(), geometry.longitude()))
                        .zoom(18.0)
                        .build()
                }
            }
            is LineString -> {
                // Line coordinates are converted to Position so that asPositionBounds can compute
                // the box around them.
                val positions = geometry.coordinates().map {
                    Position(it.latitude(), it.longitude())
                }
                val bounds = positions.asPositionBounds()
                // If asPositionBounds gives null, the camera is left unchanged.
                bounds?.let {
                    // The box is rebuilt from its north-east and south-west corners. It is framed
                    // with padding of 100 on the left, top and right, and 200 at the bottom.
                    binding.mapView.getMapAsync { map ->
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                LatLngBounds.Builder()
                                    .include(LatLng(bounds.ne.lat, bounds.ne.lng))
                                    .include(LatLng(bounds.sw.lat, bounds.sw.lng))
                                    .build(),
                                100, 100, 100, 200
                            )
                        )
                    }
                }
            }
            is Polygon -> {
                binding.mapView.getMapAsync { map ->
                    val points = geometry.coordinates().flatten()
                    val bounds = points.fold(LatLngBounds.Builder()) { b, p ->
                        b.include(LatLng(p.latitude(), p.longitude()))
                    }
                    // Unlike the line case, the padding here is 100 on all four sides.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
                }
            }
        }
    }
}
