/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. Each factory names the property by its style name and keeps the
 * value as given.
 */
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class PropertyFactory {

    private PropertyFactory() {
    }

    @NonNull
    public static PropertyValue<String> visibility(@NonNull String value) {
        return new PropertyValue<>("visibility", value);
    }

    @NonNull
    public static PropertyValue<Expression> lineWidth(@NonNull Expression expression) {
        return new PropertyValue<>("line-width", expression);
    }

    @NonNull
    public static PropertyValue<String> lineCap(@NonNull String value) {
        return new PropertyValue<>("line-cap", value);
    }

    @NonNull
    public static PropertyValue<String> lineJoin(@NonNull String value) {
        return new PropertyValue<>("line-join", value);
    }

    @NonNull
    public static PropertyValue<Expression> lineOpacity(@NonNull Expression expression) {
        return new PropertyValue<>("line-opacity", expression);
    }

    @NonNull
    public static PropertyValue<Expression> lineColor(@NonNull Expression expression) {
        return new PropertyValue<>("line-color", expression);
    }

    @NonNull
    public static PropertyValue<Expression> fillColor(@NonNull Expression expression) {
        return new PropertyValue<>("fill-color", expression);
    }

    @NonNull
    public static PropertyValue<Expression> fillOpacity(@NonNull Expression expression) {
        return new PropertyValue<>("fill-opacity", expression);
    }

    @NonNull
    public static PropertyValue<String> iconImage(@NonNull String value) {
        return new PropertyValue<>("icon-image", value);
    }

    @NonNull
    public static PropertyValue<Expression> iconImage(@NonNull Expression expression) {
        return new PropertyValue<>("icon-image", expression);
    }

    @NonNull
    public static PropertyValue<Expression> iconOpacity(@NonNull Expression expression) {
        return new PropertyValue<>("icon-opacity", expression);
    }

    @NonNull
    public static PropertyValue<String> iconAnchor(@NonNull String value) {
        return new PropertyValue<>("icon-anchor", value);
    }

    @NonNull
    public static PropertyValue<Boolean> iconAllowOverlap(boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    @NonNull
    public static PropertyValue<Float[]> iconOffset(@NonNull Float[] value) {
        return new PropertyValue<>("icon-offset", value);
    }

    @NonNull
    public static PropertyValue<Expression> iconSize(@NonNull Expression expression) {
        return new PropertyValue<>("icon-size", expression);
    }

    @NonNull
    public static PropertyValue<Integer> circleColor(int color) {
        // The colour int is kept as an Integer, while the library's factory stores it as an
        // rgba(...) string, so the value read back differs in type.
        return new PropertyValue<>("circle-color", color);
    }

    @NonNull
    public static PropertyValue<Float> circleRadius(float value) {
        return new PropertyValue<>("circle-radius", value);
    }

    @NonNull
    public static PropertyValue<Expression> textField(@NonNull Expression expression) {
        return new PropertyValue<>("text-field", expression);
    }

    @NonNull
    public static PropertyValue<Float> textSize(float value) {
        return new PropertyValue<>("text-size", value);
    }

    @NonNull
    public static PropertyValue<Integer> textColor(int color) {
        // As with circleColor, the int stays as given, where the library writes it as an rgba(...)
        // string.
        return new PropertyValue<>("text-color", color);
    }

    @NonNull
    public static PropertyValue<Boolean> textIgnorePlacement(boolean value) {
        return new PropertyValue<>("text-ignore-placement", value);
    }

    @NonNull
    public static PropertyValue<Boolean> textAllowOverlap(boolean value) {
        return new PropertyValue<>("text-allow-overlap", value);
    }

    @NonNull
    public static PropertyValue<Float> rasterContrast(float value) {
        return new PropertyValue<>("raster-contrast", value);
    }

    @NonNull
    public static PropertyValue<Float> rasterSaturation(float value) {
        return new PropertyValue<>("raster-saturation", value);
    }

    @NonNull
    public static PropertyValue<Float> rasterOpacity(float value) {
        return new PropertyValue<>("raster-opacity", value);
    }
}
