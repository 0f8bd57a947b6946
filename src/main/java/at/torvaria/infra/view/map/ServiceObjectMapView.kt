/*
 * Extends the Mapbox MapView into the app's map. It registers itself for map-ready, tap, long-tap
 * and location-engine callbacks, and draws service objects, tasks, lines, polygons, protocol
 * markers, live tracks and a user-drawn roadblock line. Drawing goes through a MapboxDictionary of
 * bundles, each a source with its layers and a priority. Every style load rebuilds that dictionary
 * in initMapboxBundle, so features put before a style change are dropped, and callers must wait
 * for the style, which getMapAndStyleAsync does. Public show and clear methods change a bundle's
 * features and then call update for that bundle key. Taps query rendered features in a small
 * square around the touch and choose at most one OnMapClickListener callback; bitmaps collected in
 * images and infoImagesMap reach the style only when updateImage runs.
 */
package at.torvaria.infra.view.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import at.torvaria.infra.R
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import at.torvaria.baselibrary.dao.model.map.getDistance
import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig
import at.torvaria.baselibrary.extenstion.toBitmap
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.extension.isLineString
import at.torvaria.infra.extension.isPolygon
import at.torvaria.infra.extension.convertToMapbox
import at.torvaria.infra.extension.isPoint
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.util.icon.IconBuilder
import at.torvaria.infra.view.map.bundle.ClusteredMarkerMapboxBundle
import at.torvaria.infra.view.map.bundle.InfraMapboxBundle
import at.torvaria.infra.view.map.bundle.LivePointMapboxBundle
import at.torvaria.infra.view.map.bundle.TaskClusteredMarkerMapboxBundle
import at.torvaria.infra.view.map.util.MapboxBundle
import at.torvaria.infra.view.map.util.MapboxDictionary
import at.torvaria.infra.view.util.IconManager
import at.torvaria.infra.viewcontroller.protocol.showAlert
import at.torvaria.library.core.logger.GSLogger

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.mapbox.api.directions.v5.DirectionsCriteria
import com.mapbox.api.directions.v5.MapboxDirections
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.annotations.BubbleLayout
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.Polyline
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.engine.LocationEngine
import com.mapbox.mapboxsdk.location.engine.LocationEngineCallback
import com.mapbox.mapboxsdk.location.engine.LocationEngineProvider
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.engine.LocationEngineResult
import com.mapbox.mapboxsdk.location.permissions.PermissionsManager
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.RasterSource
import com.mapbox.mapboxsdk.style.sources.Source
import com.mapbox.mapboxsdk.style.sources.TileSet
import com.mapbox.mapboxsdk.style.sources.VectorSource

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Adds the styling properties the layers read, chosen by geometry type, by mutating the receiver
 * and returning the same instance. Every read of this property writes again and overwrites earlier
 * values under the same keys. Features whose geometry is not a point, line string or polygon come
 * back unchanged.
 */
val Feature.asSuitableInfraFeature: Feature
    get() = this.also {
    when {
        isPoint() -> {
            // Points get full icon opacity and start unselected; these names must stay equal to
            // FeatureAttributeKey.ICON_OPACITY and SELECTED, which the marker layers read.
            addNumberProperty("infra-icon-opersity", 1.0f)
            addBooleanProperty("selected", false)
        }

        isLineString() -> {
            // Line width comes from the feature's own width property, else 5.
            addNumberProperty("infra-line-width", if(this.hasNonNullValueForProperty("width")) this.getNumberProperty("width") else 5.0f)

            // Without a state property the fixed default color is used. With state 0, an explicit
            // non-empty color wins, then ServiceObject.colorMap for the numeric type, then red;
            // any other state forces red. Example: state "0", no color and type "3" take
            // colorMap[3] if that entry is a String. state and type must be numeric strings, since
            // toInt throws otherwise.
            val lineColor = if(this.hasNonNullValueForProperty("state")) {
                val state = this.getStringProperty("state").toInt()
                val color = if (this.hasNonNullValueForProperty("color")) this.getStringProperty("color") else null
                val type = if (this.hasNonNullValueForProperty("type")) this.getStringProperty("type").toInt() else null
                // Integer.toHexString(Color.RED) yields "ffff0000"; dropping the first two
                // characters removes the alpha byte, giving "#ff0000".
                if(state == 0) (if (color == null || color.isEmpty()) (ServiceObject.colorMap[type] as String? ?: Integer.toHexString(Color.RED).substring(2).let { "#${it}" }) else color) else Integer.toHexString(Color.RED).substring(2).let { "#${it}" }

            }else {
                "#F13C6E"

            }
            addStringProperty("infra-line-color", lineColor)
            addNumberProperty("infra-line-opersity", 1.0f)
            addBooleanProperty("selected", false)
        }

        // Polygon stroke and fill come from the feature's stroke and fill properties, each with a
        // default when absent.
        isPolygon() -> {
            addBooleanProperty("selected", false)
            addStringProperty("infra-line-color", if (this.hasNonNullValueForProperty("strokeColor")) this.getStringProperty("strokeColor") else "#000000")
            // Stroke opacity is the stroke percentage divided by 100 (strokeOpacity 80 gives 0.8),
            // or 1 when only strokeColor is set. Without strokeColor it is 0, which hides the
            // outline even though a black default color is assigned.
            if (this.hasNonNullValueForProperty("strokeColor"))
                addNumberProperty("infra-line-opersity", if (this.hasNonNullValueForProperty("strokeOpacity")) this.getNumberProperty("strokeOpacity").toFloat()/100 else 1.0f)
            else addNumberProperty("infra-line-opersity", 0.0f)
            addNumberProperty("infra-line-width", if (this.hasNonNullValueForProperty("strokeWidth")) this.getNumberProperty("strokeWidth") else 5.0f)
            addStringProperty("infra-fill-color", if (this.hasNonNullValueForProperty("fillColor")) this.getStringProperty("fillColor") else "#ff01fd")
            // The fill percentage becomes a fraction stored under infra-stroke-opacity
            // (FeatureAttributeKey.POLYGONE_STROKE_OPACITY): fillOpacity 40 gives 0.4, absent
            // gives 1.
            addNumberProperty("infra-stroke-opacity", if (this.hasNonNullValueForProperty("fillOpacity")) getNumberProperty("fillOpacity").toFloat()/100 else 1.0f)
        }
    }
}

/**
 * Acts as its own location-engine callback and its own map-click, long-click and map-ready
 * listener. The ready callback is registered in init, and the click listeners are attached in
 * onMapReady.
 */
class ServiceObjectMapView @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0): MapView(context, attrs, defStyleAttr), LazyKodeinAware, LocationEngineCallback<LocationEngineResult>, MapboxMap.OnMapLongClickListener, OnMapReadyCallback, MapboxMap.OnMapClickListener{

    /**
     * Update interval for the location request built in initLocationEngine: 1000 ms.
     */
    private val defaultIntervalInMs = 1000L
    /**
     * Longest batching delay for location updates: 5 × 1000 = 5000 ms.
     */
    private val defaultMaxWaitTime = 1000L * 5
    /**
     * Key into images for the icon passed to click callbacks when a feature has no composite
     * image.
     */
    internal var defaultIconMarkerKey = "marker-default"
    /**
     * Layer id searched in the current style; its index positions custom tile layers, and the
     * placeholder helpers toggle its visibility.
     */
    private val placeholderId = "emptyPlaceholder"

    /**
     * Tile size handed to every RasterSource built in createCustomRasterLayerSource.
     */
    private val rasterTileSize = 196


    /**
     * Last fix received in onSuccess. onFailure leaves it in place, and
     * appendLivePointCurrentPosition uses it to seed a short live-point trace.
     */
    private var _previousUserLocation:Location ?= null

    /**
     * Supplies the layer list used to label info windows; while it is null the layer row stays
     * hidden.
     */
    var currentUser: InfraUser ? = null


    /**
     * Suffix for tile-set ids. It rises once per created source and is never reset, so each
     * TileSet id is distinct within this view.
     */
    private var customLayerCounter = 0
    /**
     * Routing profile used for roadblock segments requested while auto routing is on.
     */
    var directionsCriteria: String = DirectionsCriteria.PROFILE_DRIVING

    /**
     * Receiver for tap results. The plain onMapClick(point) fires for every tap, and onMapClick in
     * this class then picks at most one of the other methods. This class ignores every Boolean
     * they return.
     */
    interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
        fun onMapClick(mapView: ServiceObjectMapView, feature: Feature, icon: Bitmap?): Boolean
        fun onMapTaskClick(mapView: ServiceObjectMapView, feature: Feature, icon: Bitmap?): Boolean
        fun onInfoWindowClick(mapView: ServiceObjectMapView, feature: Feature): Boolean
        fun onTaskInfoWindowClick(mapView: ServiceObjectMapView, feature: Feature): Boolean
        fun onClickCluster(mapView: ServiceObjectMapView, features: List<Feature>): Boolean
        fun onClickTaskCluster(mapView: ServiceObjectMapView, features: List<Feature>): Boolean
        fun onClickLineString(mapView:ServiceObjectMapView,feature: Feature,pointF: PointF):Boolean
        fun onClickPolygon(mapView:ServiceObjectMapView,feature: Feature,pointF: PointF):Boolean
    }

    /**
     * Persists the camera: loading happens in onMapReady and onResume, saving in onPause.
     */
    interface OnSaveLoadLastLocationListener {
        fun loadLastCameraPosition(): CameraPosition?
        fun saveLastCameraPosition(cameraPosition: CameraPosition)
    }

    /**
     * Keys of the bundles in mapboxBundleList; most of them are also the id of the bundle's
     * source.
     */
    object MapboxBundleItentification {
        const val POLYLINE = "polyline"
        const val LIVEPOINT = "livepoint"
        const val LOCAL_TRACKS = "localtrack"
        const val CLUSTERED_MARKER = "clustered-marker"
        const val ROADBLOCK = "roadblock"
        const val POLYGONE = "polygone"
        const val MAP_CUSTOM_MAP = "map-custom-map"
        const val TASKS = "tasks"
        const val MAP_CUSTOM_NOMENKLATUR = "custom-nomenklatur"
        const val WAYPOINT = "waypoint"
    }

    /**
     * Style layer ids queried on tap. The clustered-marker values must equal
     * ClusteredMarkerMapboxBundle.LayoutItentification, and task layers are queried under the same
     * ids with the task_ prefix.
     */
    object MapboxBundleLayoutItentification {
        const val POLYGONE_FILL = "polygone-fill"
        const val POLYGONE_LINE = "polygone-line"

        const val POLYLINE_LINE = "polyline-line"
        const val ROADBLOCK_LINE = "roadblock-line"
        const val ROADBLOCK_POINT = "roadblock-point"
        const val CLUSTERED_MARKER_CLUSTER_CIRCLES = "clusteredMarker-clusterCircles"
        const val CLUSTERED_MARKER_CLUSTER_NUMBERS = "clusteredMarker-clusterNumbers"
        const val CLUSTERED_MARKERS = "polylineMarkers-markers"
        const val CLUSTERED_MARKER_INFO_WINDOWS = "clusteredMarker-infowindow"
        const val LIVE_POINT_LINE = "livePoint-line"
        const val LOCAL_TRACK_LINE = "localTrack-line"
        const val WAYPOINT_SYMBOL = "waypoint-symbol"
    }

    /**
     * Feature property names written by asSuitableInfraFeature and the drawing code, and read back
     * by layer expressions. asSuitableInfraFeature spells them as literals, so a rename must
     * change both places.
     */
    object FeatureAttributeKey {
        const val LINE_COLOR = "infra-line-color"
        const val LINE_WIDTH = "infra-line-width"
        const val LINE_OPACITY = "infra-line-opersity"
        const val ICON_IMAGE = "infra-icon-image"
        const val ICON_OPACITY = "infra-icon-opersity"
        const val SELECTED = "selected"
        const val MAPBOX_BUNDLE_IDENTIFIER = "mapbox-bundle-identifier"
        const val INFRA_ID = "id"
        const val STROKE_COLOR = "strokeColor"
        const val POLYGONE_FILL_COLOR = "infra-fill-color"
        const val POLYGONE_STROKE_OPACITY = "infra-stroke-opacity"
        const val STROKE_WITH = "strokeWidth"
    }

    /**
     * Most recently loaded style, set in every setStyle callback. It stays null until the first
     * load, and the placeholder and custom-layer helpers dereference it with !!.
     */
    private var style: Style? = null
    private var mapboxStyleUrl: String = context.getString(R.string.mapboxStyleUrl)
    /**
     * Lazy injector: the instance() delegates below resolve on first access, not at construction.
     */
    override val kodein = LazyKodein(appKodein)

    /**
     * Reads the cached engine result, so it returns null before the first fix and after any
     * onFailure.
     */
    fun getLastLocation():Location ? {
        return locationEngineResult?.lastLocation
    }
    fun setLastLocation(lastLocation:Location?){
        this.lastLocation = lastLocation
    }


    /**
     * Non-null only after enableLocationComponent has run with location permission granted.
     */
    fun getLocationComponent():LocationComponent?{
        return _locationComponent
    }
    fun setLocationComponent(locationComponent: LocationComponent?){
        this.locationComponent = locationComponent
    }
    /**
     * Must be assigned before the first read; a lateinit read before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var serviceObjects: List<ServiceObject>

    internal var tasks: List<ContwiseTask>? = null

    private var lastLocation: Location? = null

    private var _locationComponent:LocationComponent?=null
    private var locationComponent:LocationComponent? = null

    private var locationEngine: LocationEngine? = null

    // Variables needed to listen to location updates
    private var locationEngineCallback: LocationEngineCallback<LocationEngineResult>? = null


    private var locationEngineResult: LocationEngineResult? = null


    private var mapClickListener: OnMapClickListener? = null


    /**
     * Null until the first style loads, and replaced on every later style load. Methods that reach
     * it with !! therefore need a loaded style.
     */
    internal var mapboxBundleList:MapboxDictionary<MapboxBundle>? = null

    /**
     * Copy of the protocol-collection path used by fitProtocolCollectionLineBounds.
     * showProtocolCollectionLine sets it and addProtocolCollectionPoint extends it.
     */
    private var protocolCollectionLine: LineString? = null

    private var onSaveLoadLastLocationListener: OnSaveLoadLastLocationListener? = null
    val iconManager:IconManager by instance()


    /**
     * Parent of every coroutine launched through scope. onDestroy cancels it, which stops drawing
     * jobs that are still running.
     */
    private val job = Job()
    internal val scope = CoroutineScope(job + Dispatchers.Main)

    /**
     * updateImage holds this lock while it copies images and infoImagesMap into the style.
     */
    internal val sharedCounterLock = ReentrantLock()

    /**
     * Bitmaps keyed by style image name: composite markers as gs-marker-<resourceId>, the fallback
     * under defaultIconMarkerKey, and the roadblock point under ROADBLOCK_POINT.
     */
    internal val images = mutableMapOf<String,Bitmap>()

    /**
     * Info-window bitmaps keyed by service-object id, task id or cluster_id; updateImage adds them
     * to the style.
     */
    private val infoImagesMap = HashMap<String, Bitmap>()

    /**
     * These map an object id (a service object's id, or a task's identifier) to the resource id
     * used in the gs-marker-<resourceId> image key. Example: id 42 mapped to 7 uses
     * images["gs-marker-7"]. An unmapped id builds gs-marker-null, which is not found, so the
     * default marker image is passed instead.
     */
    internal var compositeIconIds: Map<Int, Int> = emptyMap()
    internal var compositeIconSvgs: Map<Int, String> = emptyMap()
    internal var taskCompositeIconIds: Map<Int, Int> = emptyMap()
    internal var taskCompositeIconSvgs: Map<Int, String> = emptyMap()

    internal val compositeIconBuilder: IconBuilder by instance()

    private var PROTOCOL_COLLECTION_LINE_IDENTIFIER = "protocolCollectionLine"

    /**
     * Forwards before caching, so during the forwarded call getLastLocation still returns the
     * previous result.
     */
    override fun onSuccess(result: LocationEngineResult) {
        locationEngineCallback?.onSuccess(result)
        locationEngineResult = result
        result.lastLocation?.run {
            _previousUserLocation = this
        }
    }

    /**
     * Clears the cache first, so getLastLocation returns null while the forwarded failure runs;
     * _previousUserLocation is left unchanged.
     */
    override fun onFailure(exception: Exception) {
        locationEngineResult = null
        locationEngineCallback?.onFailure(exception)
    }

    fun  setOnMapClickListener(l: ServiceObjectMapView.OnMapClickListener) {
        mapClickListener = l
    }

    fun setOnSaveLoadLastLocationListener(l: OnSaveLoadLastLocationListener) {
        onSaveLoadLastLocationListener = l
    }

    /**
     * Fetches nothing. It only stores callback, replacing any earlier one, and onSuccess and
     * onFailure forward every later engine result to it.
     */
    fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        locationEngineCallback = callback
    }

    fun getProtocolCollectionLine():LineString? {
        return protocolCollectionLine
    }


    /**
     * Creates a fresh dictionary for style holding six empty bundles: polygons (priority 600),
     * polylines and roadblock (700), live points (900), and clustered markers and tasks (1000).
     * Features from the previous dictionary are not carried over, and sort runs once all six are
     * set.
     */
    private fun initMapboxBundle(style: Style){

        val clusteredMarkerMapboxBundle = ClusteredMarkerMapboxBundle.create(context,
            MapboxBundleItentification.CLUSTERED_MARKER,1000)

        val tasksMarkerMapboxBundle = TaskClusteredMarkerMapboxBundle.create(context,
            MapboxBundleItentification.TASKS,1000)

        // The polyline layer reads width, opacity and color from each feature, so every feature
        // put here needs the properties that asSuitableInfraFeature adds.
        val polylineMapboxBundle = InfraMapboxBundle(
            MapboxBundleItentification.POLYLINE,
            GeoJsonSource(MapboxBundleItentification.POLYLINE, FeatureCollection.fromFeatures(listOf())),
            700
        ){

            arrayListOf(
                LineLayer("polyline-line", it.id).withProperties(

                    PropertyFactory.lineWidth(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_WIDTH))),


                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),


                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),

                    PropertyFactory.lineOpacity(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_OPACITY))),


                    PropertyFactory.lineColor(Expression.toColor(Expression.get(FeatureAttributeKey.LINE_COLOR)))))

        }

        val roadblockSourceMapboxBundle = InfraMapboxBundle(
            MapboxBundleItentification.ROADBLOCK,
            GeoJsonSource(MapboxBundleItentification.ROADBLOCK, FeatureCollection.fromFeatures(listOf())),
            700){

            val list = ArrayList<Layer>()

            list.add(LineLayer(MapboxBundleLayoutItentification.ROADBLOCK_LINE, it.id)
                .withProperties(

                    PropertyFactory.lineWidth(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_WIDTH))),


                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),


                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),

                    PropertyFactory.lineOpacity(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_OPACITY))),


                    PropertyFactory.lineColor(Expression.toColor(Expression.get(FeatureAttributeKey.LINE_COLOR)))
                ))

            // Roadblock points are drawn centred and scaled by each feature's mag property; the
            // icon name comes from the feature's ICON_IMAGE property.
            val symbolLayer = SymbolLayer(MapboxBundleLayoutItentification.ROADBLOCK_POINT, it.id)
            symbolLayer.setProperties(

                PropertyFactory.iconImage(Expression.get(FeatureAttributeKey.ICON_IMAGE)),

                PropertyFactory.iconOpacity(Expression.toNumber(Expression.get(FeatureAttributeKey.ICON_OPACITY))),

                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),

                PropertyFactory.iconAllowOverlap(true),

                PropertyFactory.iconOffset(arrayOf(0f,0f)),
                PropertyFactory.iconSize(Expression.division(Expression.get("mag"),Expression.literal(1f)))
            )
            // The drawable must exist, because of the !!. Its bitmap is stored under the same name
            // the roadblock point features use and reaches the style when updateImage runs.
            val linePointDrawable =
                AppCompatResources.getDrawable(context,R.drawable.ic_map_point)!!
            images[MapboxBundleLayoutItentification.ROADBLOCK_POINT] = linePointDrawable.toBitmap()
            list.add(symbolLayer)
            list

        }

        val polygoneMapboxBundle = InfraMapboxBundle(
            MapboxBundleItentification.POLYGONE,
            GeoJsonSource(MapboxBundleItentification.POLYGONE, FeatureCollection.fromFeatures(listOf())),
            600
        ){
            PolygoneLayerFactory(it)
        }

        // The live-point source id differs from the bundle key; lookups still go through
        // LIVEPOINT.
        val livePointMapboxBundle  = LivePointMapboxBundle(
            MapboxBundleItentification.LIVEPOINT,
            GeoJsonSource("gs-livepoints-polyline", FeatureCollection.fromFeatures(listOf<Feature>())),
            900
        ){
            arrayListOf(

                LineLayer(MapboxBundleLayoutItentification.LIVE_POINT_LINE, it.id).withProperties(

                    PropertyFactory.lineWidth(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_WIDTH)))
                    ,


                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),

                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),

                    PropertyFactory.lineOpacity(Expression.toNumber(Expression.get(FeatureAttributeKey.LINE_OPACITY))),

                    PropertyFactory.lineColor(Expression.toColor(Expression.get(FeatureAttributeKey.LINE_COLOR))))
            )
        }

        mapboxBundleList = MapboxDictionary(style)

        mapboxBundleList?.run {

            set(MapboxBundleItentification.POLYGONE, polygoneMapboxBundle)
            set(MapboxBundleItentification.POLYLINE, polylineMapboxBundle)
            set(MapboxBundleItentification.LIVEPOINT, livePointMapboxBundle)
            set(MapboxBundleItentification.CLUSTERED_MARKER, clusteredMarkerMapboxBundle)
            set(MapboxBundleItentification.TASKS, tasksMarkerMapboxBundle)
            set(MapboxBundleItentification.ROADBLOCK,roadblockSourceMapboxBundle)
            sort()
        }
    }

    /**
     * The plain onMapClick(point) always fires first. Within the hit square, one task feature then
     * calls onMapTaskClick and several task features call onClickTaskCluster. Otherwise, more than
     * one service-object feature calls onClickCluster, a lone line calls onClickLineString, a lone
     * polygon calls onClickPolygon, and a lone marker calls onMapClick with its icon. The
     * conditions exclude each other, so at most one runs. Example: two markers and a line under
     * the finger give three features and call onClickCluster. The method always returns false.
     */
    override fun onMapClick(point: LatLng): Boolean {

        mapClickListener?.onMapClick(point)


        // The latch makes the method wait until the getMapAsync callback has run and counted down.
        val latch = CountDownLatch(1)
        var result = false


        getMapAsync {mapboxMap ->
            val screenPoint = mapboxMap.projection.toScreenLocation(point)
            // Half the edge of the hit square, in screen pixels: a tap at (100, 200) queries the
            // rectangle from (70, 170) to (130, 230).
            val halbPoint = 30f
            val cancelRectF = RectF(
                screenPoint.x - halbPoint,
                screenPoint.y - halbPoint,
                screenPoint.x + halbPoint,
                screenPoint.y + halbPoint
            )
            // List of all marker features that intersect with the clicked cancelRectF
            val featureFromSelectedMarker  =  mapboxMap.queryRenderedFeatures(cancelRectF,MapboxBundleLayoutItentification.CLUSTERED_MARKERS)

            val tasksFeatureFromSelectedMarker  =  mapboxMap.queryRenderedFeatures(cancelRectF,"task_"+MapboxBundleLayoutItentification.CLUSTERED_MARKERS)
            // Cluster hits are expanded to their leaf features, so one cluster of five adds five
            // features to nextFeatures.
            val clusterFeatures =  getAllClusterFeatures(mapboxMap,cancelRectF)
            val taskClusterFeatures =  getAllTaskClusterFeatures(mapboxMap,cancelRectF)


            val clickedLinestring   =  mapboxMap.queryRenderedFeatures(cancelRectF, MapboxBundleLayoutItentification.POLYLINE_LINE)
            //ensure unique

            val linestringFeature  = ArrayList<Feature>()
            // The query can return the same feature more than once, so only the first feature with
            // each id is kept. Features whose id is null all compare equal and collapse into one.
            for(feature in clickedLinestring){
                if(linestringFeature.filter { it.id() == feature.id() }.isEmpty()){
                    linestringFeature.add(feature)
                }
            }


            val clickedPolygone   =  mapboxMap.queryRenderedFeatures(cancelRectF, MapboxBundleLayoutItentification.POLYGONE_FILL)
            val polygoneFeatures   = ArrayList<Feature>()
            for(feature in clickedPolygone){
                if(polygoneFeatures.filter { it.id() == feature.id() }.isEmpty()){
                    polygoneFeatures.add(feature)
                }
            }

            // Markers, unique lines, cluster leaves and unique polygons together; the size of this
            // list decides between a cluster callback and a single-item callback.
            val nextFeatures = ArrayList<Feature>()
            nextFeatures.addAll(featureFromSelectedMarker)
            nextFeatures.addAll(linestringFeature)
            nextFeatures.addAll(clusterFeatures)
            nextFeatures.addAll(polygoneFeatures)

            val nextTasksFeatures = ArrayList<Feature>()
            nextTasksFeatures.addAll(tasksFeatureFromSelectedMarker)
            nextTasksFeatures.addAll(taskClusterFeatures)

            // Tasks take precedence: any task hit skips every service-object branch below.
            if(nextTasksFeatures.isNotEmpty() && nextTasksFeatures.size == 1){

                var feature = nextTasksFeatures.first()
                // Task features must carry a numeric identifier property, or toInt fails on null.
                val featureTaskId = feature.getNumberProperty("identifier").toInt()


                val resourceId = taskCompositeIconIds[featureTaskId]

                mapClickListener?.let {
                    it.onMapTaskClick(
                        this@ServiceObjectMapView,
                        feature,
                        this@ServiceObjectMapView.images["gs-marker-"+resourceId] ?:this@ServiceObjectMapView.images[defaultIconMarkerKey]

                    )
                }

            }else if(nextTasksFeatures.isNotEmpty() && nextTasksFeatures.size > 1) {
                //Handle tasks cluster
                mapClickListener?.let {
                    it.onClickTaskCluster(this@ServiceObjectMapView,nextTasksFeatures)
                }
            }else if(nextFeatures.size > 1) {
                //Handle marker cluster
                mapClickListener?.let {
                    it.onClickCluster(this@ServiceObjectMapView,nextFeatures)
                }
            }else if(
                featureFromSelectedMarker.isEmpty() &&
                linestringFeature.isNotEmpty() &&
                polygoneFeatures.isEmpty() &&
                nextFeatures.size == 1
                ){

                //Handle linestring
                var feature = linestringFeature.first()
                val serviceObject = ServiceObject(feature, mutableListOf<Medium>())
                mapClickListener?.let {
                    it.onClickLineString(
                        this@ServiceObjectMapView,
                        feature,
                        screenPoint
                    )
                }
            }else if(
                featureFromSelectedMarker.isEmpty() &&
                linestringFeature.isEmpty() &&
                polygoneFeatures.isNotEmpty() &&
                nextFeatures.size == 1
            ){
                //Handle polygone
                var feature = polygoneFeatures.first()
                mapClickListener?.let {
                    it.onClickPolygon(
                        this@ServiceObjectMapView,
                        feature,
                        screenPoint
                    )
                }
            }
            // This is a separate if, outside the chain above. Its conditions rule out every branch
            // above, so it never runs after one of them.
            if(nextTasksFeatures.isEmpty() &&
                nextFeatures.size == 1 &&
                featureFromSelectedMarker.isNotEmpty() &&
                polygoneFeatures.isEmpty() &&
                linestringFeature.isEmpty()){
                var feature = featureFromSelectedMarker.first()
                // Marker features must carry a numeric id property.
                val idInfra = feature.getNumberProperty("id").toInt()

                val resourceId = compositeIconIds[idInfra]
                mapClickListener?.let {
                    it.onMapClick(
                        this@ServiceObjectMapView,
                        feature,
                        this@ServiceObjectMapView.images["gs-marker-"+resourceId] ?:this@ServiceObjectMapView.images[defaultIconMarkerKey]
                    )
                }
            }
            result = false
            latch.countDown()
        }

        latch.await()

        return result

    }


    /**
     * Queries the cluster-number layer and stores each hit cluster in the clustered-marker bundle
     * under its cluster_id, or an empty string when that property is absent. It then collects
     * every leaf feature of each cluster. The put adds the cluster feature itself to that bundle's
     * feature map.
     */
    private fun getAllClusterFeatures(mapboxMap: MapboxMap,cancelRectF:RectF):Collection<Feature>{
        val clusterFeatureAllList = mapboxMap.queryRenderedFeatures(cancelRectF,MapboxBundleLayoutItentification.CLUSTERED_MARKER_CLUSTER_NUMBERS)
        // Bundle used to get all features in this cluster
        val bundleList = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.CLUSTERED_MARKER] as? ClusteredMarkerMapboxBundle
        val cluster = ArrayList<Feature>()
        //loop all clusterId to get features and children
        for(featureCluster in clusterFeatureAllList){
            val clusterId = featureCluster.getStringProperty("cluster_id") ?: ""
            val bundle = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.CLUSTERED_MARKER] as? ClusteredMarkerMapboxBundle

            bundle?.put(clusterId,featureCluster)
            //get all children recursive
            cluster.addAll(getAllClusterChildren(featureCluster,bundleList))
        }
        return cluster
    }

    /**
     * Task counterpart of getAllClusterFeatures, using the task_-prefixed layer and the TASKS
     * bundle.
     */
    private fun getAllTaskClusterFeatures(mapboxMap: MapboxMap,cancelRectF:RectF):Collection<Feature>{
        val clusterFeatureAllList = mapboxMap.queryRenderedFeatures(cancelRectF,"task_"+MapboxBundleLayoutItentification.CLUSTERED_MARKER_CLUSTER_NUMBERS)
        // Bundle used to get all features in this cluster
        val bundleList = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.TASKS] as? TaskClusteredMarkerMapboxBundle
        val cluster = ArrayList<Feature>()
        //loop all clusterId to get features and children
        for(featureCluster in clusterFeatureAllList){
            val clusterId = featureCluster.getStringProperty("cluster_id") ?: ""
            val bundle = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.TASKS] as? TaskClusteredMarkerMapboxBundle

            bundle?.put(clusterId,featureCluster)
            //get all children recursive
            cluster.addAll(getAllClusterChildren(featureCluster,bundleList))
        }
        return cluster
    }

    /**
     * Expands only the first task cluster under the square. It returns true when that cluster has
     * at least one leaf, and passes the leaves to onClickTaskCluster.
     */
    private fun handleClickCluster(cancelRectF:RectF):Boolean{
        var result = false
        val latch = CountDownLatch(1)

        getMapAsync  {
            // Query all the rendered task cluster number features
            // that intersect with the clicked cancelRectF
            val clusterFeatureList = it.queryRenderedFeatures(cancelRectF,"task_"+MapboxBundleLayoutItentification.CLUSTERED_MARKER_CLUSTER_NUMBERS)
            val clusterFeature = clusterFeatureList.firstOrNull()

            if (clusterFeature != null) {

                val clusterId = clusterFeature.getStringProperty("cluster_id") ?: ""
                val bundle = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.TASKS] as? TaskClusteredMarkerMapboxBundle

                bundle?.put(clusterId,clusterFeature)
                val bundleList = mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.TASKS] as? TaskClusteredMarkerMapboxBundle
                val features = getAllClusterChildren(clusterFeature,bundleList)

                if(features.isNotEmpty()){
                    mapClickListener?.onClickTaskCluster(this,features)
                    result =  true
                }else{
                    result = false
                }
            }else{
                result = false
            }


            latch.countDown()
        }

        latch.await()
        return result
    }



    /**
     * Walks the cluster tree depth first: children flagged as clusters are expanded again, and all
     * others are collected. Example: a cluster of 25 whose children are a 20-point cluster and
     * five points returns all 25 points. bundleList must be non-null and hold a GeoJsonSource, or
     * the cast fails.
     */
    private fun getAllClusterChildren(cluster:Feature,bundleList:MapboxBundle?):List<Feature>{
        var result = mutableListOf<Feature>()

        val clusterChildren = (bundleList?.source as GeoJsonSource).getClusterChildren(cluster)

        clusterChildren.features()?.let {
            for(feature in it){
                if(feature.getBooleanProperty("cluster") ?: false){
                    result.addAll(getAllClusterChildren(feature,bundleList))
                }else{
                    result.add(feature)
                }
            }
        }

        return result
    }

    /**
     * Reports the first rendered polyline under the square; returns true only when it is a
     * LineString.
     */
    private fun handleLineString(cancelRectF:RectF,screenPoint:PointF):Boolean{
        var result = false
        val latch = CountDownLatch(1)

        getMapAsync  {
            // Query all the rendered polyline features
            // that intersect with the clicked cancelRectF
            val clusterFeatureList = it.queryRenderedFeatures(cancelRectF,MapboxBundleLayoutItentification.POLYLINE_LINE)
            val clusterFeature = clusterFeatureList.firstOrNull()

            if (clusterFeature != null && clusterFeature.isLineString()) {
                val serviceObject = ServiceObject(clusterFeature, mutableListOf())
                mapClickListener?.onClickLineString(this,clusterFeature,screenPoint)
                result = true
            }else{
                result =  false
            }


            latch.countDown()
        }

        latch.await()

        return result
    }

    /**
     * Returns true only when the chosen feature is a polygon, after reporting it to the listener.
     */
    private fun handlePolygon(cancelRectF:RectF,screenPoint:PointF):Boolean{
        var result = false
        val latch = CountDownLatch(1)
        getMapAsync  {
            /**
             * When polygone fill is clicked, the linestring was also clicked, so we have to get the feature first
             */
            val clickedFillPolygoneList = it.queryRenderedFeatures(cancelRectF, MapboxBundleLayoutItentification.POLYGONE_FILL)
            val clickedLinePolygoneList = it.queryRenderedFeatures(cancelRectF, MapboxBundleLayoutItentification.POLYGONE_LINE)
            var clickedPolygone = clickedFillPolygoneList.firstOrNull()
            if(clickedFillPolygoneList.isEmpty()){
                clickedPolygone = clickedLinePolygoneList.firstOrNull()
            }
            if(clickedPolygone != null && clickedPolygone.isPolygon()){
                mapClickListener?.onClickPolygon(this,clickedPolygone,screenPoint)
                result = true
            }else{
                result = false
            }


            latch.countDown()
        }
        latch.await()

        return result

    }

    /**
     * Loads the vector style, rebuilds the bundles for it, and then calls closure, so closure may
     * put features; everything drawn before is dropped.
     */
    fun showDefaultLayer(closure:()->Unit){
        getMapAsync  { mapboxMap ->

            mapboxMap.setStyle(context.getString(R.string.vectorStyleUrl)) { style ->
                this.style = style
                initMapboxBundle(style)
                closure()
            }

        }
    }

    /**
     * Same as showDefaultLayer, but with the ortho style.
     */
    fun showOrthoLayer(closure: () -> Unit) {
        getMapAsync  { mapboxMap ->

            mapboxMap.setStyle(context.getString(R.string.orthoStyleUrl)) { style ->
                this.style = style
                initMapboxBundle(style)
                closure()
            }

        }
    }

    /**
     * Empty configs do nothing, and closure is never called. A vector first config replaces the
     * style, using its styleUrl or the default vector style, and rebuilds the bundles. Any other
     * type keeps the current style and its features, and adds tile layers for configs[0] and, when
     * present, configs[1] on top.
     */
    fun showCustomLayerWithMapConfig(configs: List<MapLayerConfig>, closure: () -> Unit) {
        getMapAsync { mapboxMap ->
            if (configs.isNotEmpty()) {
                val mainConfig = configs[0]
                if (mainConfig.type == MapLayerConfig.TYPE_VECTOR) {
                    val styleUrl = mainConfig.styleUrl ?: context.getString(R.string.vectorStyleUrl)
                    mapboxMap.setStyle(styleUrl) { style ->
                        this.style = style
                        initMapboxBundle(style)
                        closure()
                    }
                } else {
                    mapboxMap.getStyle { style ->
                        var topLayer: MapLayerConfig? = null
                        if (configs.count() > 1) {
                            topLayer = configs[1]
                        }
                        createCustomRasterLayer(mainConfig, topLayer)
                        closure()
                    }
                }
            }
        }
    }

    /**
     * Returns false when no layer with placeholderId exists.
     */
    private fun isVisiblePlaceholderLayer(): Boolean {

        var value = false
        style!!.layers.forEach {
            if (it.id == placeholderId) {
                value = it.visibility.value == Property.VISIBLE

            }
        }
        return value
    }

    /**
     * Does nothing when the style has no layer with placeholderId.
     */
    private fun setVisiblePlaceholderLayer(newValue: Boolean) {

        if (newValue) {
            style!!.layers.forEach {
                if (it.id == placeholderId) {
                    it.setProperties(PropertyFactory.visibility(Property.VISIBLE))
                }
            }
        } else {
            style!!.layers.forEach {
                if (it.id == placeholderId) {
                    it.setProperties(PropertyFactory.visibility(Property.NONE))
                }
            }
        }
    }

    /**
     * Builds a TileSet named tileset_<counter> from the config's tile URL, with the scheme
     * defaulting to tms, and wraps it in a VectorSource or a RasterSource whose id is
     * sourceLayerName. Example: the first call names tileset_0, the next tileset_1.
     */
    private fun createCustomRasterLayerSource(view: ServiceObjectMapView, config: MapLayerConfig, sourceLayerName:String): Source {
        val tileSet = TileSet("tileset_${view.customLayerCounter}", config.buildTileUrl())

        tileSet.scheme = config.scheme ?: "tms"
        view.customLayerCounter += 1
        var source: Source
        if (config.type == MapLayerConfig.TYPE_VECTOR) {
            source = VectorSource(sourceLayerName, tileSet)

        } else {
            source = RasterSource(sourceLayerName, tileSet, this.rasterTileSize)
        }
        return source
    }


    /**
     * Finds the placeholder layer's index in the current style (null when absent) and inserts both
     * tile bundles there: the base map at priority 5 and the overlay at 10. The dictionary is then
     * re-sorted. Base tiles are drawn with 0.3 contrast, -0.1 saturation and 0.95 opacity; the
     * overlay uses default raster paint.
     */
    private fun createCustomRasterLayer(mapLayerConfig: MapLayerConfig, nomenklaturLayerConfig: MapLayerConfig?) {

        var index = 0
        var placeholderLayerIndex:Int? = null

        style!!.layers.forEach {layer ->
            if (layer.id == placeholderId) {
                placeholderLayerIndex = index
            }
            index++
        }

        val mapLayerBundle = InfraMapboxBundle(
            MapboxBundleItentification.MAP_CUSTOM_MAP,
            createCustomRasterLayerSource(this,mapLayerConfig, MapboxBundleItentification.MAP_CUSTOM_MAP),
            5,
            placeholderLayerIndex
        )  {

            arrayListOf(

                RasterLayer(MapboxBundleItentification.MAP_CUSTOM_MAP, it.id).withProperties(
                    PropertyFactory.rasterContrast(0.3f),
                    PropertyFactory.rasterSaturation(-0.1f),
                    PropertyFactory.rasterOpacity(0.95f)
                )
            )
        }

        mapboxBundleList!!.set(MapboxBundleItentification.MAP_CUSTOM_MAP, mapLayerBundle)

        if(nomenklaturLayerConfig !== null){
            val nomenklaturLayerBundle = InfraMapboxBundle(
                MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR,
                createCustomRasterLayerSource(this,nomenklaturLayerConfig, MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR),
                10,
                placeholderLayerIndex
            )  {

                arrayListOf(

                    RasterLayer(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR, it.id).withProperties(

                    )
                )
            }
            mapboxBundleList!!.set(MapboxBundleItentification.MAP_CUSTOM_NOMENKLATUR, nomenklaturLayerBundle)

        }

        mapboxBundleList!!.sort()

    }

    private fun handleClickIcon(screenPoint:RectF):Boolean{
        var result = false
        val latch = CountDownLatch(1)
        getMapAsync  {
            val clickFeatures = (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.CLUSTERED_MARKER) as? ClusteredMarkerMapboxBundle)!!
            val clickTaskFeatures = (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.TASKS) as? TaskClusteredMarkerMapboxBundle)!!

            result = false
            latch.countDown()
        }
        latch.await()
        return result
    }

    /**
     * Does nothing without location permission. Otherwise it activates the map's location
     * component with the current style, applies tracking-gesture management and the accuracy
     * color, makes it visible, and starts the location engine with this view as callback.
     */
    fun enableLocationComponent() {

        getMapAndStyleAsync  { mapboxMap, style ->

            if (PermissionsManager.areLocationPermissionsGranted(context)) {

                val customLocationComponentOptions = LocationComponentOptions.builder(context)
                    .trackingGesturesManagement(true)
                    .accuracyColor(ContextCompat.getColor(context, R.color.mapbox_green))
                    .build()

                // Get an instance of the component
                _locationComponent = mapboxMap.locationComponent
                _locationComponent!!.activateLocationComponent(context, style)
                _locationComponent!!.applyStyle(customLocationComponentOptions)
                // Enable to make component visible
                _locationComponent!!.isLocationComponentEnabled = true

                initLocationEngine()

            }
        }
    }

    /**
     * Has no effect until enableLocationComponent has stored the component.
     */
    fun setLocationComponent(cameraMode: Int, renderMode: Int) {
        getMapAsync  {
            // Enable to make component visible
            _locationComponent?.let{
                it.isLocationComponentEnabled = true

                it.cameraMode = cameraMode

                it.renderMode = renderMode
            }
        }
    }

    /**
     * Set up the LocationEngine and the parameters for querying the device's location
     */
    private fun initLocationEngine() {
        // Unregisters this view from any earlier engine first, so repeated calls do not deliver
        // each fix twice.
        locationEngine?.removeLocationUpdates(this)
        locationEngine = LocationEngineProvider.getBestLocationEngine(context)

        val request = LocationEngineRequest.Builder(defaultIntervalInMs)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setMaxWaitTime(defaultMaxWaitTime).build()

        // Asks for the last known fix at once, then for high-accuracy updates every 1000 ms,
        // batched up to 5000 ms, on the main looper. Both arrive in onSuccess or onFailure.
        locationEngine!!.getLastLocation(this)
        locationEngine!!.requestLocationUpdates(request, this, Looper.getMainLooper())
    }

    /**
     * Empties the marker, polyline and polygon bundles and refreshes each one; tasks, the
     * roadblock and live points stay.
     */
    fun clearServiceObjects(){
        getMapAndStyleAsync { mapboxMap, style ->
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.CLUSTERED_MARKER) as? ClusteredMarkerMapboxBundle)?.clear()
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.POLYLINE) as? InfraMapboxBundle)?.clear()
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.POLYGONE) as? InfraMapboxBundle)?.clear()
            mapboxBundleList?.update(MapboxBundleItentification.CLUSTERED_MARKER)
            mapboxBundleList?.update(MapboxBundleItentification.POLYLINE)
            mapboxBundleList?.update(MapboxBundleItentification.POLYGONE)
        }
    }
    /**
     * Removes the roadblock features and the stored vertices, so the next long tap starts a new
     * line.
     */
    fun clearDrawLine(){
        getMapAndStyleAsync { mapboxMap, style ->
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.ROADBLOCK) as? InfraMapboxBundle)?.clear()
            mapboxBundleList?.update(MapboxBundleItentification.ROADBLOCK)
            lineLayerLocationList.clear()
        }
    }


    /**
     * The drawing work runs in a coroutine on the main thread after map and style are ready. The
     * callback is passed on to showServiceObjectsJob.
     */
    fun showServiceObjects(collection: List<ServiceObject>,tasks:List<ContwiseTask>,showWays:Boolean,icons:List<Icon>,svgIconConfig: SvgIconConfig, callback: () -> Unit) {

        getMapAndStyleAsync { _, _ ->

            scope.launch(Dispatchers.Main) {
                showServiceObjectsJob(callback,icons,svgIconConfig,collection,tasks,showWays)
            }

        }

    }

    /**
     * Annotation markers added by showProtocolls, mapped to protocol ids; each call replaces them.
     */
    private var protocolMarkers = mutableMapOf<Marker, Int>()
    /**
     * When true, a long tap requests a routed segment from the last vertex instead of drawing a
     * straight one.
     */
    var isEnabledAutoRouting = false

    /**
     * Long taps change nothing unless this is true.
     */
    var isDrawLine = false

    /**
     * Ordered roadblock vertices: showDrawLine replaces them, long taps append to them, and
     * clearDrawLine empties them.
     */
    var lineLayerLocationList = mutableListOf<Position>()
    var drawLinePolylineList = mutableListOf<Polyline>()
    val drawLineMarkerList: MutableList<Marker> = ArrayList()
    /**
     * Receives the vertex list and whether the latest change was accepted; it gets false when the
     * extended line would reach 10000 by getDistance.
     */
    var drawLineListener: ((List<Position>,Boolean) -> Unit)? = null

    /**
     * Removes every marker from the previous call, then adds one 24×24 point marker per protocol,
     * titled and described from that protocol. Protocols without a position are skipped.
     */
    fun showProtocolls(protocols:List<Protocol>){
        getMapAndStyleAsync { mapboxMap, style ->
            for (marker in protocolMarkers) {
                mapboxMap.removeMarker(marker.key)
            }
            protocolMarkers.clear()

            for(protocol in protocols) {

                val protocolPosition = protocol.position ?: continue

                val marker =
                    mapboxMap.addMarker(

                        MarkerOptions()
                            .position(LatLng(protocolPosition.lat, protocolPosition.lng))
                            .title(protocol.title)
                            .snippet(protocol.comment)
                            .icon(
                                iconManager.getIconFromDrawableId(
                                    R.drawable.ic_map_point,
                                    24,
                                    24
                                )
                            )

                    )
                protocolMarkers.put(marker, protocol.id)
            }
        }
    }
    internal var protocolCollectionProtocolMarkers = mutableMapOf<Marker, Int>()
    fun showProtocolCollection(protocolCollection: ProtocolCollection,protocols: List<Protocol>){
        getMapAndStyleAsync(ProtocolCollectionMarkersUpdate(protocolCollection,this,protocols))
    }


    /**
     * Clears the live-point bundle, then loads positions into it and keeps a LineString copy;
     * GeoJSON points take longitude first.
     */
    fun showProtocolCollectionLine(positions:List<Position>){
        getMapAndStyleAsync { mapboxMap, _ ->
            removeProtocolCollectionLine()

            protocolCollectionLine = LineString.fromLngLats(positions.map { Point.fromLngLat(it.lng,it.lat) })
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.LIVEPOINT) as? LivePointMapboxBundle)?.putLocationserviceCash(positions)
            mapboxBundleList?.update(MapboxBundleItentification.LIVEPOINT)
        }
    }

    /**
     * Appends to the kept LineString only if one exists; the live-point bundle is extended either
     * way.
     */
    fun addProtocolCollectionPoint(position:Position){
        getMapAndStyleAsync { mapboxMap, _ ->
            protocolCollectionLine?.let {
                it.coordinates()?.add(Point.fromLngLat(position.lng,position.lat))
            }

            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.LIVEPOINT) as? LivePointMapboxBundle)?.appendCurrentPosition(position)
            mapboxBundleList?.update(MapboxBundleItentification.LIVEPOINT)
        }
    }

    fun removeProtocolCollectionLine(){
        getMapAsync { mapboxMap ->

            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.LIVEPOINT) as? LivePointMapboxBundle)?.clear()
            mapboxBundleList?.update(MapboxBundleItentification.LIVEPOINT)
        }
    }

    /**
     * Zero coordinates do nothing. One coordinate centres the camera at zoom 15, and more fit the
     * line's bounds with 20 px padding; both ease over 2000 ms. If the bounds builder throws
     * InvalidLatLngBoundsException, an alert is shown instead.
     */
    fun fitProtocolCollectionLineBounds(){
        getMapAndStyleAsync { mapboxMap, _ ->
            this.protocolCollectionLine?.let {protocolCollectionLine ->

                if(protocolCollectionLine.coordinates().isNotEmpty()){


                    try {
                        if(protocolCollectionLine.coordinates()!!.size > 1) {
                            val latLngBounds = LatLngBounds.Builder()
                                .includes( this.protocolCollectionLine!!.coordinates()!!.map {
                                    LatLng(it.latitude(), it.longitude())
                                })
                                .build()

                            val boundCameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(latLngBounds, 20)
                            mapboxMap.easeCamera(boundCameraUpdate, 2000)

                        }else if(protocolCollectionLine.coordinates().size == 1){
                            val point = protocolCollectionLine.coordinates().first()
                            val boundCameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(point.latitude(),point.longitude()), 15.0)
                            mapboxMap.easeCamera(boundCameraUpdate, 2000)
                        }

                    }catch (error:InvalidLatLngBoundsException){

                        showAlert(context.getString(R.string.error),context.getString(R.string.couldNotCenterOnProtocolCollectionLine),context)
                    }

                }

            }

        }
    }


    /**
     * Needs at least two positions, or nothing happens. It replaces the stored vertices, puts the
     * line under key ROADBLOCK, and puts markers for the first and last position under
     * roadblock-point-0 and roadblock-point-1. It then refreshes the bundle and reports the list
     * as accepted.
     */
    fun showDrawLine(positions: List<Position>){
        if(positions.size > 1) {
            getMapAndStyleAsync { mapboxMap, _ ->
                Log.i("showDrawLineINMapview", "asdfasdf")
                lineLayerLocationList.clear()


                drawLinePolylineList = mutableListOf()
                drawLineMarkerList.clear()

                lineLayerLocationList.addAll(positions)

                val lineStringFeature = Feature.fromGeometry(
                    LineString.fromLngLats(
                        lineLayerLocationList.map {
                            Point.fromLngLat(
                                it.lng,
                                it.lat
                            )
                        }))
                (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.ROADBLOCK) as? InfraMapboxBundle)?.let{ mapboxBundle ->

                    mapboxBundle.put(
                        MapboxBundleItentification.ROADBLOCK,
                        lineStringFeature.asSuitableInfraFeature
                    )
                }


                // Only the two ends get markers: positions A, B, C mark A and C.
                val points = mutableListOf<Position>()
                points.add(positions.first())
                points.add(positions.last())

                for(i in 0 until points.size){
                    val position = points[i]
                    val pointFeature = Feature.fromGeometry(
                        Point.fromLngLat(
                            position.lng,
                            position.lat
                        )
                    )


                    pointFeature.addStringProperty(FeatureAttributeKey.ICON_IMAGE, MapboxBundleLayoutItentification.ROADBLOCK_POINT)
                    (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.ROADBLOCK) as? InfraMapboxBundle)?.let {lineLayerLinepointsBundle ->
                        lineLayerLinepointsBundle.put("roadblock-point-"+i, pointFeature.asSuitableInfraFeature)
                    }
                }

                mapboxBundleList?.update(MapboxBundleItentification.ROADBLOCK)

                drawLineListener?.invoke(lineLayerLocationList,true)
            }
        }
    }

    /**
     * In draw-line mode, builds a candidate list with the tap appended and accepts the tap only if
     * the candidate's getDistance is below 10000; the listener then gets the list as it was before
     * this tap. The first vertex is only stored, and later ones either go to the Directions API or
     * extend the straight line. The tap's marker goes under the single key roadblock-point,
     * replacing the previous tap's marker. A rejected tap only notifies the listener with false.
     * The method always returns true.
     */
    override fun onMapLongClick(point: LatLng): Boolean {

        getMapAsync {
            if(isDrawLine){

                val position = Position(point.latitude,point.longitude)

                val newlineLineLocationList = lineLayerLocationList.toMutableList()
                newlineLineLocationList.add(position)
                // Example: with vertices A and B and a tap at C, the tap is accepted if the length
                // of A-B-C is below 10000; otherwise the line stays A-B.
                if(newlineLineLocationList.getDistance() < 10000){


                    drawLineListener?.invoke(lineLayerLocationList,true)

                    val pointSize = lineLayerLocationList.size

                    if(pointSize > 0){

                        // With auto routing on, the new point is not added here. The directions
                        // request goes from the last stored point to the tap, and
                        // RoadblockRouteCallback handles the result.
                        if(isEnabledAutoRouting){
                            MapboxDirections.builder()
                                .origin(Point.fromLngLat(
                                    lineLayerLocationList.last().lng,
                                    lineLayerLocationList.last().lat
                                ))
                                .destination(Point.fromLngLat(position.lng,position.lat))
                                .overview(DirectionsCriteria.OVERVIEW_FULL)
                                .profile(directionsCriteria)
                                .accessToken(context.getString(R.string.mapbox_access_token))
                                .build().enqueueCall(RoadblockRouteCallback(this,position))
                        }else{
                            lineLayerLocationList.add(position)

                            val lineStringFeature = Feature.fromGeometry(
                                LineString.fromLngLats(
                                    lineLayerLocationList.map {
                                        Point.fromLngLat(
                                            it.lng,
                                            it.lat
                                        )
                                    }))
                            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.ROADBLOCK) as? InfraMapboxBundle)?.let{ mapboxBundle ->

                                mapboxBundle.put(
                                    MapboxBundleItentification.ROADBLOCK,
                                    lineStringFeature.asSuitableInfraFeature
                                )
                            }
                            mapboxBundleList?.update(MapboxBundleItentification.ROADBLOCK)
                        }
                    }else{

                        lineLayerLocationList.add(position)

                    }


                    val pointFeature = Feature.fromGeometry(
                        Point.fromLngLat(
                            position.lng,
                            position.lat
                        )
                    )

                    pointFeature.addStringProperty(FeatureAttributeKey.ICON_IMAGE,MapboxBundleLayoutItentification.ROADBLOCK_POINT)

                    (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.ROADBLOCK) as? InfraMapboxBundle)?.let {lineLayerLinepointsBundle ->
                        lineLayerLinepointsBundle.put("roadblock-point", pointFeature.asSuitableInfraFeature)
                    }

                    mapboxBundleList?.update(MapboxBundleItentification.ROADBLOCK)



                }else{
                    drawLineListener?.invoke(lineLayerLocationList,false)
                }



            }
        }
        return true
    }




    /**
     * Eases the camera to bounds with 10 px padding over 2000 ms once the map is ready.
     */
    fun fitBounds(bounds:PositionBounds){
        getMapAsync {
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.convertToMapbox(),10)
            it.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds.convertToMapbox(),10),2000)
        }
    }

    /**
     * Adds each bitmap whose name the style lacks. A name already present keeps its old bitmap
     * even if the map now holds a new one.
     */
    fun updateImage(){
        getMapAndStyleAsync {  mapboxMap, style ->

            sharedCounterLock.lock()
            try {
            for(image in images){
                if(style.getImage(image.key) == null){
                    style.addImage(image.key,image.value)
                }
            }

            for(image in infoImagesMap){
                if(style.getImage(image.key) == null){
                    style.addImage(image.key,image.value)
                }
            }
            } finally {
                sharedCounterLock.unlock()
            }

        }
    }

    /**
     * Renders each feature's own info window first, then builds one bubble holding an image per
     * feature, looked up by the feature's identifier property. The bubble is rasterised and stored
     * under the cluster's cluster_id.
     */
    private fun configClusterInfoWindow(clusterFeature: Feature,featureList: List<Feature>) {
        val infoWindowLayout = LayoutInflater.from(context).inflate(R.layout.symbol_layer_info_window_cluster_layout_callout, null) as BubbleLayout

        for (feature in featureList) {
            val serviceObject = ServiceObject(feature,mutableListOf())
            configInfoWindow(serviceObject)
            val image = infoImagesMap[feature.getStringProperty("identifier")]
            val imageView = ImageView(context)
            imageView.setImageBitmap(image)
            infoWindowLayout.addView(imageView)
        }


        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        infoWindowLayout.measure(measureSpec, measureSpec)

        val measuredWidth = infoWindowLayout.measuredWidth.toFloat()

        // Centres the arrow: a 200 px wide bubble puts it at 200 / 2 - 5 = 95.
        infoWindowLayout.arrowPosition = measuredWidth / 2 - 5

        val bitmap = SymbolGenerator.generate(infoWindowLayout)
        val id = clusterFeature.getStringProperty("cluster_id")
        infoImagesMap[id] = bitmap

    }

    /**
     * Renders the service object's bubble with title, number and layer name, hiding each row whose
     * value is null or empty, and stores the bitmap under the object's id.
     */
    private fun configInfoWindow(feature: ServiceObject) {
        val infoWindowLayout = LayoutInflater.from(context).inflate(R.layout.symbol_layer_info_window_layout_callout, null) as BubbleLayout

        val titleTv = infoWindowLayout.findViewById<TextView>(R.id.info_window_title)
        feature.name?.let {
            if (it.isNotEmpty()) {
                titleTv.text = it
            } else {
                titleTv.visibility = View.GONE
            }
        } ?: run {
            titleTv.visibility = View.GONE
        }


        val objectNumberText = infoWindowLayout.findViewById<TextView>(R.id.info_window_description)
        feature.number?.let {
            if (it.isNotEmpty()) {
                objectNumberText.text = it
            } else {
                objectNumberText.visibility = View.GONE
            }
        } ?: run {
            objectNumberText.visibility = View.GONE
        }

        val layerNameText = infoWindowLayout.findViewById<TextView>(R.id.info_window_layer)
        this.getLayerNameFromServiceobject(feature)?.let {
            if (it.isNotEmpty()) {
                layerNameText.text = it
            } else {
                layerNameText.visibility = View.GONE
            }
        } ?: run {
            layerNameText.visibility = View.GONE
        }

        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        infoWindowLayout.measure(measureSpec, measureSpec)

        val measuredWidth = infoWindowLayout.measuredWidth.toFloat()

        infoWindowLayout.arrowPosition = measuredWidth / 2 - 5

        val bitmap = SymbolGenerator.generate(infoWindowLayout)
        infoImagesMap[feature.id.toString()] = bitmap

        infoWindowLayout.setOnClickListener {
            mapClickListener?.onInfoWindowClick(this,feature.feature)
        }

    }

    /**
     * The task bubble shows only the name; the description and layer rows are always hidden.
     */
    private fun configTaskInfoWindow(feature: ContwiseTask) {
        val infoWindowLayout = LayoutInflater.from(context).inflate(R.layout.symbol_layer_info_window_layout_callout, null) as BubbleLayout

        val titleTv = infoWindowLayout.findViewById<TextView>(R.id.info_window_title)
        feature.name?.let {
            if (it.isNotEmpty()) {
                titleTv.text = it
            } else {
                titleTv.visibility = View.GONE
            }
        } ?: run {
            titleTv.visibility = View.GONE
        }


        val objectNumberText = infoWindowLayout.findViewById<TextView>(R.id.info_window_description)


        objectNumberText.visibility = View.GONE


        val layerNameText = infoWindowLayout.findViewById<TextView>(R.id.info_window_layer)

        layerNameText.visibility = View.GONE

        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        infoWindowLayout.measure(measureSpec, measureSpec)

        val measuredWidth = infoWindowLayout.measuredWidth.toFloat()

        infoWindowLayout.arrowPosition = measuredWidth / 2 - 5

        val bitmap = SymbolGenerator.generate(infoWindowLayout)
        infoImagesMap[feature.id.toString()] = bitmap

        infoWindowLayout.setOnClickListener {
            mapClickListener?.onTaskInfoWindowClick(this,feature.feature)
        }

    }


    /**
     * Returns null without a current user, without layers, or when no layer matches; otherwise the
     * name of the first layer whose id equals the object's layerId.
     */
    private fun getLayerNameFromServiceobject(serviceObject:ServiceObject):String?{
        this.currentUser?.let {
            it.availableLayers?.let {layerList ->
                return layerList.firstOrNull { it.id == serviceObject.layerId }?.name
            }
        }

        return null
    }

    /**
     * Runs callback once the map exists and its style has loaded, asking Mapbox for the style each
     * time.
     */
    fun getMapAndStyleAsync(callback: (mapboxMap:MapboxMap, style:Style) -> Unit){
        getMapAsync { mapboxMap ->
            mapboxMap.getStyle { style ->
                callback(mapboxMap,style)
            }
        }
    }
    /**
     * Runs immediately rather than through getMapAsync, so before the first style load it does
     * nothing.
     */
    fun deleteLivePosition(){
        (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.LIVEPOINT) as? LivePointMapboxBundle)?.clear()
        mapboxBundleList?.update(MapboxBundleItentification.LIVEPOINT)
    }
    /**
     * Prefers the cached style field and returns early; it waits for getStyle only when no style
     * is cached.
     */
    fun getMapAndStyleAsync(callback: OnMapAndStyleReadyCallback){
        getMapAsync {
            this.style?.let {style ->
                callback.onMapAndStyleReady(it,style)
                return@getMapAsync
            }
            it.getStyle {style ->
                callback.onMapAndStyleReady(it,style)
            }
        }
    }




    /**
     * Loads positions into the live-point bundle without refreshing it; showLivePoint draws them.
     */
    fun addLivePointLocationServiceCash(locations:List<Position>){
        getMapAndStyleAsync { mapboxMap, style ->
            (mapboxBundleList?.mapboxBundleList?.get(MapboxBundleItentification.LIVEPOINT) as? LivePointMapboxBundle)?.putLocationserviceCash(locations)
        }
    }

    /**
     * Needs a LivePointMapboxBundle in the dictionary and throws otherwise. With fewer than two
     * points and a known previous fix, the fix is appended first so a segment can be drawn: an
     * empty trace becomes [fix, position]. Nothing is refreshed here.
     */
    fun appendLivePointCurrentPosition(position:Position){

        getMapAndStyleAsync { mapboxMap, style ->

            val mapBundle =
            mapboxBundleList!!.mapboxBundleList.values.firstOrNull { it is LivePointMapboxBundle  }!! as LivePointMapboxBundle
                if(mapBundle.currentLivePoins.size < 2 && _previousUserLocation != null){
                    mapBundle.appendCurrentPosition(Position(_previousUserLocation!!.latitude,_previousUserLocation!!.longitude))
                }

            mapBundle.appendCurrentPosition(position)
        }




    }
    fun showLivePoint(){
        getMapAndStyleAsync { mapboxMap, style ->
            mapboxBundleList?.update(MapboxBundleItentification.LIVEPOINT)
        }
    }
    /**
     * Hides attribution and logo, applies the stored rotation preference (false by default),
     * disables tilt and puts the compass on the left. It then loads the vector style and builds
     * the bundles, logs failed map loads, restores the saved camera without waiting for the style,
     * attaches the tap and long-tap listeners, and caps zoom at 25.5.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {

        mapboxMap.uiSettings.isAttributionEnabled = false
        mapboxMap.uiSettings.isLogoEnabled = false
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val canRotateMap = sharedPrefs.getBoolean(UserRepository.PREF_CAN_ROTATE_MAP,false)
        mapboxMap.uiSettings.isRotateGesturesEnabled = canRotateMap
        mapboxMap.uiSettings.setTiltGesturesEnabled (false)
        mapboxMap.uiSettings.compassGravity = Gravity.LEFT



        mapboxMap.setStyle(context.getString(R.string.vectorStyleUrl)) { style ->
            this.style = style
            initMapboxBundle(style)
        }


        addOnDidFailLoadingMapListener { mapUri ->

            GSLogger.singleton().event(mapUri)
        }



        onSaveLoadLastLocationListener?.loadLastCameraPosition()?.run {
            mapboxMap.cameraPosition = this
        }

        mapboxMap.addOnMapClickListener(this)
        mapboxMap.addOnMapLongClickListener(this)

        mapboxMap.setMaxZoomPreference(25.5)

    }


    /**
     * Launches the task-drawing job on the main scope once map and style are ready.
     */
    fun showTasks(collection:List<ContwiseTask>,showTasks:Boolean,callback: () -> Unit){
        getMapAndStyleAsync { _, _ ->
            scope.launch(Dispatchers.Main) {
                showTasksJob(showTasks,callback,collection)
            }
        }
    }

    /**
     * Collects representative points from every drawn bundle and moves the camera to cover them.
     * Task and marker features must be Point geometries and line features LineStrings, or the
     * casts fail. Each line adds two corners of its box, the northeast (max latitude, max
     * longitude) and the southwest. Each polygon adds only its northeast corner, with 0.0 when it
     * has no coordinates.
     */
    fun zoomOnMarkers() {
        getMapAndStyleAsync {  map, style ->

            val taskFeatureCollection = (mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.TASKS] as? TaskClusteredMarkerMapboxBundle)?.featureCollection
            val serviceObjDrawableFeatureCollection = (mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.CLUSTERED_MARKER] as? ClusteredMarkerMapboxBundle)?.featureCollection
            val linestringFeatureCollection = (mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.POLYLINE] as? InfraMapboxBundle)?.featureCollection
            val polygoneFeatureCollection = (mapboxBundleList!!.mapboxBundleList[MapboxBundleItentification.POLYGONE] as? InfraMapboxBundle)?.featureCollection
            var latLngTaskFeatureList: List<LatLng>? = null

            var taskFeatureList = taskFeatureCollection?.features()


            if(taskFeatureCollection == null || taskFeatureList == null){

            }else{

                latLngTaskFeatureList = taskFeatureList.filterNotNull().map{feature ->
                    val latitude  = (feature.geometry() as Point).latitude()
                    val longitude = (feature.geometry() as Point).longitude()

                    LatLng(latitude, longitude)
                }

            }

            var latLngServiceObjFeatureList: List<LatLng>? = null




            var serviceObjFeatureList = serviceObjDrawableFeatureCollection?.features()

            if(serviceObjDrawableFeatureCollection == null || serviceObjFeatureList == null){

            }else{
                latLngServiceObjFeatureList = serviceObjFeatureList.filterNotNull().map{feature ->
                    val latitude  = (feature.geometry() as Point).latitude()
                    val longitude = (feature.geometry() as Point).longitude()
                    // Create a LatLng object for the current bounds point and add it to the LatLngBounds
                    // builder to compute the resulting LatLngBounds.
                    LatLng(latitude, longitude)
                }
            }



            val linestringFeatureList = linestringFeatureCollection?.features()
            var latLngLinestringFeatureList = if(linestringFeatureCollection == null || linestringFeatureList == null ){
                mutableListOf<LatLng>()
            }else{
                linestringFeatureList.filterNotNull().map{ feature ->
                    val northernmost = (feature.geometry() as LineString).coordinates().maxBy { it.latitude() }
                    val latitude  = northernmost.latitude()

                    val easternmost = (feature.geometry() as LineString).coordinates().maxBy { it.longitude() }
                    val longitude = easternmost.longitude()

                    LatLng(latitude, longitude)
                }.toMutableList()
            }



            val polygoneFeatureList = polygoneFeatureCollection?.features()
            var latLngPolygoneFeatureList = if(polygoneFeatureCollection == null || polygoneFeatureList == null ){
                mutableListOf<LatLng>()
            }else{
                polygoneFeatureList.filterNotNull().map { geometry ->
                    val northernmost = (geometry.geometry() as Polygon).coordinates().flatten().maxByOrNull { it.latitude() }
                    val latitude  = northernmost?.latitude() ?: 0.0

                    val easternmost =(geometry.geometry() as Polygon).coordinates().flatten().maxByOrNull { it.longitude() }
                    val longitude = easternmost?.longitude() ?: 0.0

                    LatLng(latitude, longitude)
                }.toMutableList()
            }

            // lats and longs map the same filtered list in the same order, so index i pairs one
            // line's southwest corner. Example: a line through (47.0, 15.0) and (47.2, 15.5)
            // contributes (47.2, 15.5) and (47.0, 15.0).
            val lats  = (linestringFeatureList?.filterNotNull()?.map { feature ->

                (feature.geometry() as LineString).coordinates().minBy { it.latitude() }.latitude()


            } ?: listOf<Double>())
            val longs  = (linestringFeatureList?.filterNotNull()?.map { feature ->

                (feature.geometry() as LineString).coordinates().minBy { it.longitude() }.longitude()


            } ?: listOf<Double>())

            latLngLinestringFeatureList.addAll(lats.mapIndexed { index, lat ->
                LatLng(
                    lat,
                    longs[index]
                )
            })


            val latLngBoundsBuilder = LatLngBounds.Builder()
            var collectionsCounter = 0

            if(latLngTaskFeatureList != null && latLngTaskFeatureList.isNotEmpty()){
                latLngBoundsBuilder.includes(latLngTaskFeatureList)
                collectionsCounter += latLngTaskFeatureList.size
            }


            if(latLngServiceObjFeatureList != null && latLngServiceObjFeatureList.isNotEmpty()){
                latLngBoundsBuilder.includes(latLngServiceObjFeatureList)
                collectionsCounter += latLngServiceObjFeatureList.size
            }

            if(latLngLinestringFeatureList.isNotEmpty()){
                latLngBoundsBuilder.includes(latLngLinestringFeatureList)
                collectionsCounter += latLngLinestringFeatureList.size
            }

            if(latLngPolygoneFeatureList.isNotEmpty()){
                latLngBoundsBuilder.includes(latLngPolygoneFeatureList)
                collectionsCounter += latLngPolygoneFeatureList.size
            }


            //With at least 2 points fit the bounds, with a single point center on it
            when {
                // Padding is 50 px and the ease takes 2000 ms. A single line always contributes
                // two points and so takes the bounds branch, and zero points leave the camera
                // unchanged.
                collectionsCounter >= 2 -> map.easeCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(),50), 2000)
                collectionsCounter == 1 -> {
                    val latLng = when {
                        latLngTaskFeatureList != null && latLngTaskFeatureList.isNotEmpty() -> latLngTaskFeatureList.first()
                        latLngServiceObjFeatureList != null && latLngServiceObjFeatureList.isNotEmpty() -> latLngServiceObjFeatureList.first()
                        latLngLinestringFeatureList.isNotEmpty() -> latLngLinestringFeatureList.first()
                        latLngPolygoneFeatureList.isNotEmpty() -> latLngPolygoneFeatureList.first()
                        else -> null
                    }

                    latLng?.let{

                        val cameraPosition = CameraPosition.Builder()
                            .target(it)
                            .padding(50.0, 50.0, 50.0, 50.0)
                            .build()


                        map.easeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }
                }
            }

        }
    }

    /**
     * Changes rotation for this map only; the preference that onMapReady reads is not written.
     */
    fun setCanRotateMap(canRotateMap:Boolean){
        getMapAsync{mapboxMap ->
            mapboxMap.uiSettings.isRotateGesturesEnabled = canRotateMap
        }
    }

    /**
     * Rasterises a view at its natural size into a transparent ARGB_8888 bitmap; a view measuring
     * zero in either dimension makes createBitmap throw.
     */
    private object SymbolGenerator {
        internal fun generate(view: View): Bitmap {
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(measureSpec, measureSpec)

            val measuredWidth = view.measuredWidth
            val measuredHeight = view.measuredHeight

            view.layout(0, 0, measuredWidth, measuredHeight)
            val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(0)

            val canvas = Canvas(bitmap)
            view.draw(canvas)

            return bitmap
        }
    }




    // Does not forward to MapView.onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
    }


    /**
     * Stops location updates before the MapView tears down, then cancels pending coroutines.
     */
    override fun onDestroy() {
        locationEngine?.removeLocationUpdates(this)
        super.onDestroy()
        job.cancel()
    }



    /**
     * Saves the current camera through the listener once the map is available.
     */
    override fun onPause() {
        super.onPause()
        getMapAsync {mapboxMap ->
            onSaveLoadLastLocationListener?.run {
                saveLastCameraPosition(mapboxMap.cameraPosition)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Loads the saved camera now and applies it once the map is ready.
        val cameraPosition = onSaveLoadLastLocationListener?.loadLastCameraPosition()
        getMapAsync {mapboxMap ->
            cameraPosition?.let{
                mapboxMap.cameraPosition = it
            }
        }
    }

    /**
     * Writes nothing to outState; camera state goes through OnSaveLoadLastLocationListener
     * instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {

    }

    fun sets() {
    }

    /**
     * Registers this view for onMapReady, which sets the UI options, the first style and the click
     * listeners.
     */
    init{
        getMapAsync(this)
    }

}
