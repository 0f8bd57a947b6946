/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The map keeps what the code sets: the style, the camera, the markers,
 * the location component and the click listeners. Nothing is drawn and nothing is animated: every
 * camera change takes effect at once. Style callbacks run at once on the calling thread; one asked
 * for before any style was set runs when setStyle is called. queryRenderedFeatures answers from
 * the features of the named layers' GeoJSON sources by plain geometry against the Projection.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MapboxMap {

    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> onMapLongClickListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();

    private Style style;
    private double maxZoom = 25.5;
    private CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(new LatLng(0.0, 0.0))
            .zoom(0.0)
            .padding(0.0, 0.0, 0.0, 0.0)
            .build();

    MapboxMap(MapView mapView) {
        projection = new Projection(this, mapView);
    }

    // Style

    public void setStyle(@NonNull String url, @NonNull Style.OnStyleLoaded callback) {
        style = new Style(url);
        callback.onStyleLoaded(style);
        List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
        awaitingStyle.clear();
        for (Style.OnStyleLoaded onStyleLoaded : waiting) {
            onStyleLoaded.onStyleLoaded(style);
        }
    }

    public void getStyle(@NonNull Style.OnStyleLoaded callback) {
        if (style != null) {
            callback.onStyleLoaded(style);
        } else {
            awaitingStyle.add(callback);
        }
    }

    // Parts

    @NonNull
    public Projection getProjection() {
        return projection;
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @NonNull
    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // Markers

    @NonNull
    public Marker addMarker(@NonNull MarkerOptions markerOptions) {
        Marker marker = new Marker(markerOptions);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(@NonNull Marker marker) {
        markers.remove(marker);
    }

    /** The markers on the map, in the order they were added (read back by runs). */
    @NonNull
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    // Camera

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Parts the position leaves unset (no target, zoom below 0, no padding) stay as they were. */
    public void setCameraPosition(@NonNull CameraPosition position) {
        // Bearing and tilt of the new position are dropped here, while the library applies them,
        // and zoom is held between 0 and maxZoom with no minimum zoom preference; for example,
        // zoom 30 with maxZoom 25.5 becomes 25.5.
        double[] padding = position.padding != null ? position.padding : cameraPosition.padding;
        double zoom = position.zoom >= 0 ? position.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition.Builder()
                .target(position.target != null ? position.target : cameraPosition.target)
                .zoom(Math.max(0.0, Math.min(maxZoom, zoom)))
                .padding(padding[0], padding[1], padding[2], padding[3])
                .build();
    }

    public void moveCamera(@NonNull CameraUpdate update) {
        setCameraPosition(update.getCameraPosition(this));
    }

    public void easeCamera(@NonNull CameraUpdate update) {
        moveCamera(update);
    }

    public void easeCamera(@NonNull CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public void animateCamera(@NonNull CameraUpdate update) {
        moveCamera(update);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * The camera that shows the bounds inside the view less the padding (left, top, right,
     * bottom), centred on the middle of the bounds. Used by CameraUpdateFactory.newLatLngBounds.
     */
    @NonNull
    public CameraPosition cameraForLatLngBounds(@NonNull LatLngBounds bounds, @NonNull int[] padding) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());
        double width = Math.max(1, projection.getWidth() - padding[0] - padding[2]);
        double height = Math.max(1, projection.getHeight() - padding[1] - padding[3]);
        double scale = Math.min(width / (east - west), height / (south - north)) / Projection.TILE_SIZE;
        return new CameraPosition.Builder()
                .target(new LatLng(Projection.latitudeOf((north + south) / 2), Projection.longitudeOf((west + east) / 2)))
                .zoom(Math.min(maxZoom, Math.log(scale) / Math.log(2)))
                .build();
    }

    // Clicks (nothing on the stand-in fires them; a run calls the listener itself)

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void addOnMapLongClickListener(@NonNull OnMapLongClickListener listener) {
        onMapLongClickListeners.add(listener);
    }

    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(@NonNull LatLng point);
    }

    // Rendered features

    /**
     * The features of the named layers whose geometry, projected to the screen, meets the box:
     * points of symbol and circle layers inside it, lines (and polygon outlines) of line layers
     * crossing it, polygons of fill layers overlapping it. A layer counts only when it is visible,
     * its source is a GeoJsonSource (clustered at the camera's zoom) and its filter passes; a
     * symbol layer shows only features that get an icon name or a text from it. The top layer
     * comes first.
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull RectF coordinates, @NonNull String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) {
            return found;
        }
        List<Layer> layers = style.getLayers();
        Collections.reverse(layers);
        for (Layer layer : layers) {
            // With no layer ids nothing matches here, whereas the library then searches every
            // rendered layer.
            if (!Arrays.asList(layerIds).contains(layer.getId())
                    || Property.NONE.equals(layer.getVisibility().value)) {
                continue;
            }
            Source source = style.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).getFeaturesAtZoom(cameraPosition.zoom)) {
                Expression filter = layer.getFilter();
                // Symbols that collision would hide still count here, while the library returns
                // only those it actually drew.
                if ((filter == null || Boolean.TRUE.equals(filter.evaluate(feature)))
                        && isShown(layer, feature) && meets(layer, feature.geometry(), coordinates)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private static boolean isShown(Layer layer, Feature feature) {
        if (!(layer instanceof SymbolLayer)) {
            return true;
        }
        return isNotEmpty(layer.getProperties().get("icon-image"), feature)
                || isNotEmpty(layer.getProperties().get("text-field"), feature);
    }

    private static boolean isNotEmpty(PropertyValue<?> property, Feature feature) {
        if (property == null) {
            return false;
        }
        Object value = property.value instanceof Expression
                ? ((Expression) property.value).evaluate(feature) : property.value;
        return value != null && !value.toString().isEmpty();
    }

    private boolean meets(Layer layer, Geometry geometry, RectF box) {
        if (layer instanceof SymbolLayer || layer instanceof CircleLayer) {
            if (!(geometry instanceof Point)) {
                return false;
            }
            // Only the anchor point is tested, so a box over the icon, the text or the circle
            // radius but not the point misses, unlike the library, which hits the drawn extent.
            PointF point = toScreen((Point) geometry);
            return box.contains(point.x, point.y);
        }
        if (layer instanceof LineLayer) {
            if (geometry instanceof LineString) {
                // Lines have no width here, so the box must cross the centre line itself, while
                // the library also counts the stroke's drawn width.
                return crosses(((LineString) geometry).coordinates(), box);
            }
            if (geometry instanceof Polygon) {
                for (List<Point> ring : ((Polygon) geometry).coordinates()) {
                    if (crosses(ring, box)) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (layer instanceof FillLayer && geometry instanceof Polygon) {
            List<List<Point>> rings = ((Polygon) geometry).coordinates();
            boolean centreInside = false;
            for (List<Point> ring : rings) {
                if (crosses(ring, box)) {
                    return true;
                }
                centreInside ^= encloses(ring, box.centerX(), box.centerY());
            }
            return centreInside;
        }
        // MultiPoint, MultiLineString, MultiPolygon and GeometryCollection features never match
        // here, though the library queries them like their single parts.
        return false;
    }

    private PointF toScreen(Point point) {
        return projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
    }

    private boolean crosses(List<Point> line, RectF box) {
        for (int i = 0; i < line.size(); i++) {
            PointF a = toScreen(line.get(i));
            PointF b = i + 1 < line.size() ? toScreen(line.get(i + 1)) : a;
            if (segmentMeetsBox(a, b, box)) {
                return true;
            }
        }
        return false;
    }

    // Clips the segment a-b to the box (Liang-Barsky); it meets the box when something is left.
    private static boolean segmentMeetsBox(PointF a, PointF b, RectF box) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {a.x - box.left, box.right - a.x, a.y - box.top, box.bottom - a.y};
        double enter = 0;
        double leave = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else if (p[i] < 0) {
                enter = Math.max(enter, q[i] / p[i]);
            } else {
                leave = Math.min(leave, q[i] / p[i]);
            }
        }
        return enter <= leave;
    }

    // Even-odd ray test of the screen point against one ring.
    private boolean encloses(List<Point> ring, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = toScreen(ring.get(i));
            PointF b = toScreen(ring.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
