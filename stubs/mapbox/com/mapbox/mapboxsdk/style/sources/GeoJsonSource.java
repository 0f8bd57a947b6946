/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. The source keeps the last FeatureCollection it was given. With
 * clustering on, getFeaturesAtZoom joins points that lie within the cluster radius (in pixels of a
 * Web Mercator world 512 * 2^zoom wide, zoom rounded down) of the first unjoined point before
 * them, up to the cluster max zoom. A cluster is a point at the mean of its points with the
 * properties cluster (true), cluster_id, point_count and point_count_abbreviated;
 * getClusterChildren answers from the last such clustering.
 */
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoJsonSource extends Source {

    private final GeoJsonOptions options;
    private FeatureCollection featureCollection;
    private final Map<String, List<Feature>> clusterLeaves = new HashMap<>();

    public GeoJsonSource(@NonNull String id, @NonNull FeatureCollection features) {
        this(id, features, new GeoJsonOptions());
    }

    public GeoJsonSource(@NonNull String id, @NonNull FeatureCollection features, @NonNull GeoJsonOptions options) {
        super(id);
        this.featureCollection = features;
        this.options = options;
    }

    public synchronized void setGeoJson(@NonNull FeatureCollection features) {
        featureCollection = features;
    }

    /** Read back by runs. */
    @NonNull
    public synchronized FeatureCollection getFeatureCollection() {
        return featureCollection;
    }

    /** The points of the cluster; an empty collection for anything else. */
    @NonNull
    public synchronized FeatureCollection getClusterChildren(@NonNull Feature cluster) {
        JsonElement clusterId = cluster.getProperty("cluster_id");
        // Gives every point of the cluster in one flat list, while the library gives the children
        // one zoom deeper, which can be clusters themselves.
        List<Feature> leaves = clusterId == null ? null : clusterLeaves.get(clusterId.getAsString());
        return FeatureCollection.fromFeatures(leaves != null ? leaves : new ArrayList<>());
    }

    /** The features as the map shows them at the zoom (used by MapboxMap.queryRenderedFeatures). */
    @NonNull
    public synchronized List<Feature> getFeaturesAtZoom(double zoom) {
        List<Feature> features = featureCollection.features() != null ? featureCollection.features() : new ArrayList<>();
        if (!options.cluster || Math.floor(zoom) > options.clusterMaxZoom) {
            return new ArrayList<>(features);
        }
        clusterLeaves.clear();
        double worldSize = 512 * Math.pow(2, Math.floor(zoom));
        List<Feature> shown = new ArrayList<>();
        boolean[] joined = new boolean[features.size()];
        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i);
            if (joined[i]) {
                continue;
            }
            if (!(feature.geometry() instanceof Point)) {
                shown.add(feature);
                continue;
            }
            List<Feature> group = new ArrayList<>();
            group.add(feature);
            for (int j = i + 1; j < features.size(); j++) {
                if (!joined[j] && features.get(j).geometry() instanceof Point
                        && pixelDistance((Point) feature.geometry(), (Point) features.get(j).geometry(), worldSize)
                        <= options.clusterRadius) {
                    joined[j] = true;
                    group.add(features.get(j));
                }
            }
            shown.add(group.size() == 1 ? feature : cluster(group));
        }
        return shown;
    }

    private Feature cluster(List<Feature> points) {
        double latitude = 0;
        double longitude = 0;
        for (Feature point : points) {
            latitude += ((Point) point.geometry()).latitude() / points.size();
            longitude += ((Point) point.geometry()).longitude() / points.size();
        }
        // Ids count up from 0 in the order groups are found and restart with every
        // getFeaturesAtZoom, so an id only holds until the next call, unlike the library's.
        int clusterId = clusterLeaves.size();
        clusterLeaves.put(String.valueOf(clusterId), points);
        Feature cluster = Feature.fromGeometry(Point.fromLngLat(longitude, latitude));
        cluster.addBooleanProperty("cluster", true);
        cluster.addNumberProperty("cluster_id", clusterId);
        cluster.addNumberProperty("point_count", points.size());
        // A count of 1000 or more stays in digits, e.g. "1500", where the library shortens it,
        // e.g. "1.5k".
        cluster.addStringProperty("point_count_abbreviated", String.valueOf(points.size()));
        return cluster;
    }

    private static double pixelDistance(Point one, Point two, double worldSize) {
        double dx = (two.longitude() - one.longitude()) / 360 * worldSize;
        double dy = (mercatorY(two.latitude()) - mercatorY(one.latitude())) * worldSize;
        return Math.hypot(dx, dy);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
