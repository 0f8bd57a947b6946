/*
 * Turns a source of polygon features into two layers, a fill and an outline line, both styled per
 * feature from properties. The list holds the fill first, so if the caller adds the layers in list
 * order, the outline lands above the fill.
 */
package at.torvaria.infra.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

object PolygoneLayerFactory : ((Source) -> ArrayList<Layer>) {
    override operator fun invoke(source: Source): ArrayList<Layer> {
        return arrayListOf<Layer>().apply {
            // The colour comes from infra-fill-color and the opacity from infra-stroke-opacity,
            // both read from each feature.
            add(FillLayer("polygone-fill", source.id).withProperties(
                PropertyFactory.fillColor(Expression.toColor(Expression.get("infra-fill-color"))),
                PropertyFactory.fillOpacity(Expression.toNumber(Expression.get("infra-stroke-opacity")))
            ))

            // The outline uses the same property keys and the same round caps and joins as the
            // polyline and live point layers, so lines look alike across these sources.
            add(LineLayer("polygone-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("infra-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("infra-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("infra-line-color")))
            ))
        }
    }
}
