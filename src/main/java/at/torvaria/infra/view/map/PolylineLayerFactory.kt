/*
 * Styles a source of polyline features as one LineLayer. Its width, opacity and colour come from
 * each feature's properties, and it is drawn with rounded ends and corners.
 */
package at.torvaria.infra.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

object PolylineLayerFactory : ((Source) -> ArrayList<Layer>) {
    override fun invoke(source: Source): ArrayList<Layer> {
        return arrayListOf<Layer>().apply {
            // The paint matches LivePointLayerFactory and only the layer id differs. That keeps
            // both layers distinct when they share one style.
            add(LineLayer("polyline-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("infra-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("infra-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("infra-line-color")))
            ))
        }
    }
}
