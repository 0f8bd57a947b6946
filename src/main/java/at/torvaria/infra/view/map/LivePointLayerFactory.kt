/*
 * Styles a live point source as a single LineLayer. The layer's width, opacity and colour are read
 * per feature from the feature's properties, and it is drawn with rounded caps and joins.
 */
package at.torvaria.infra.view.map

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.Source

object LivePointLayerFactory : ((Source) -> ArrayList<Layer>) {
    override operator fun invoke(source: Source): ArrayList<Layer> {
        return arrayListOf<Layer>().apply {
            // Every paint value is a data-driven expression on the feature's own property, so the
            // look is set by whatever fills the source. toNumber and toColor convert the stored
            // values to the types the paint properties need.
            add(LineLayer("livePoint-line", source.id).withProperties(
                PropertyFactory.lineWidth(Expression.toNumber(Expression.get("infra-line-width"))),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                PropertyFactory.lineOpacity(Expression.toNumber(Expression.get("infra-line-opersity"))),
                PropertyFactory.lineColor(Expression.toColor(Expression.get("infra-line-color")))
            ))
        }
    }
}
