/*
 * Collects stateless helpers that turn resources, strings and the app's position models into the
 * drawable, Uri and Mapbox types that map and UI code need. A few small checks on GeoJSON geometry
 * and on the GPS provider sit alongside them.
 */
package at.torvaria.infra.extension

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

fun Context.getComaptDrawable(drawableId: Int): Drawable {
    // The !! throws if the resource id resolves to no drawable.
    var drawableMapMarker = AppCompatResources.getDrawable(this, drawableId)!!
    if (Build.VERSION.SDK_INT < 21) {
        // Below API 21 the drawable is wrapped and mutated, so the tint changes only this copy and
        // not the shared resource state.
        drawableMapMarker  = DrawableCompat.wrap(drawableMapMarker).mutate()
    }
    DrawableCompat.setTint(drawableMapMarker, Color.parseColor("#af1366"))

    return drawableMapMarker
}

/**
 * A feature without geometry counts as none of the three types.
 */
fun Feature.isPoint() = if (geometry() == null) false else geometry() is Point
fun Feature.isLineString() = if (geometry() == null) false else geometry() is LineString
fun Feature.isPolygon() = if (geometry() == null) false else geometry() is Polygon

fun String.parseToUriOrNull(): Uri? {
    // Empty input gives null without parsing, and a RuntimeException from Uri.parse also gives
    // null.
    return if (this.isEmpty()) {
        null
    } else {
        try {
            Uri.parse(this)
        } catch (e: RuntimeException) {
            null
        }
    }
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    return ArrayList(this)
}

fun Position.converToMapbox() = LatLng(this.lat, this.lng, this.alt)

/**
 * The bounds are built from the south-west and north-east corners, and each corner keeps its
 * altitude.
 */
fun PositionBounds.convertToMapbox(): LatLngBounds = LatLngBounds.Builder()
        .include(this.sw.converToMapbox())
        .include(this.ne.converToMapbox())
        .build()

fun FragmentActivity.isGpsEnabled(): Boolean {
    // The safe cast means a missing service, or one that is not a LocationManager, gives false
    // instead of throwing.
    val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    return locationManager?.let {
        it.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } ?: false
}
