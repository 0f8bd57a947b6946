package at.torvaria.infra.view.map.util

import androidx.annotation.UiThread
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * this is a helper class for mapbox redering.
 *
 * @see MapboxBundle
 * @see MapboxBundleableMaker
 * @see MapboxDictionaryKt
 */
class MapboxDictionary <T:MapboxBundle>(private var baseStyle:Style){

    //this is for optimization. all these elements were already added to this map
    var mapboxBundleList = LinkedHashMap<String, T>();

    /**
     * remove all bundle --> only in style, the dictionary keeps its entries
     */
    fun removeAllBundle() {
        // Entries stay in the map, so sort() can add them back afterwards.
        for ((_, b) in mapboxBundleList) {
            for (value in b.styleLayer) {
                baseStyle.removeLayer(value);
            }
            baseStyle.removeSource(b.source)
        }
    }


    /**
     * Remove pin source
     */
    @UiThread
    private fun removeAllSource() {
        for ((_, b) in mapboxBundleList) {
            baseStyle.removeSource(b.source)
        }
    }

    /**
     * Remove pin style
     */
    @UiThread
    private fun removeAllStyle() {
        for ((_, b) in mapboxBundleList) {
            for (value in b.styleLayer) {
                baseStyle.removeLayer(value);
            }
        }
    }


    /**
     * get a layer style element out of the current rendering list
     * @return the first element of the requested type, otherwise null
     */
    inline fun <reified S : MapboxBundle> get():S? {
        // Iteration follows insertion order, or priority order after sort(). The first match in
        // that order wins.
        for (v in mapboxBundleList.values)
            if(v is S) {
                return v
            }
        return null;
    }


    /**
     * get a layer style element out of the current rendering list
     * @return the element stored under the key if it has the requested type, otherwise null
     */
    inline fun <reified S : MapboxBundle> get(key:String):S? {
        // A missing key yields null, because null is never an S.
        if(mapboxBundleList[key] is S) {
            return mapboxBundleList[key] as S?;
        }
        return null;
    }

    /**
     * remove a bundle from the rendering queue.
     *
     * @return null if no the element was not in the map otherwise the removed object
     */
    fun remove(identifier:String): T? {
        val m = mapboxBundleList.remove(identifier)
        if(m == null)
            return m
        else {
            for (value in m.styleLayer) {
                baseStyle.removeLayer(value);
            }
            baseStyle.removeSource(m.source)
        }
        return m;
    }

    /**
     * add a style to the rendering queue.
     *
     * if the item was already in the queue than the item gets removed
     */
    operator fun set(key:String, value: T) {
        // Removing first takes any previous bundle under this key out of the style, so its layers
        // and source are not left behind next to the new ones.
        this.remove(key)
        mapboxBundleList[key] = value;
        for (vl in value.styleLayer) {
            baseStyle.addLayer(vl);
        }
        baseStyle.addSource(value.source)
    }

    /**
     * sort function
     */
    @UiThread
    fun sort() {
        //sorting by expression and add style
        mapboxBundleList = mapboxBundleList.entries.sortedWith(Comparator<Map.Entry<String, T>> { left, right -> if (left.value.priority == right.value.priority) 0 else if (left.value.priority < right.value.priority) -1 else 1 })
            .associateTo(LinkedHashMap()) { it.key to it.value }
        // Every bundle is taken out of the style and added back in the map's new order. With
        // addLayer and addLayerBelow, later bundles end up drawn above earlier ones, so a higher
        // priority is drawn higher.
        removeAllBundle()
        for ((_, value) in mapboxBundleList) {
            for (vl in value.styleLayer) {
                // A fixed index wins. Otherwise the layers stay beneath the location accuracy
                // layer so the position indicator remains visible above them.
                if(value.atLayerIndex != null){
                    baseStyle.addLayerAt(vl, value.atLayerIndex!!)
                }else{
                    if(baseStyle.getLayer("mapbox-location-accuracy-layer") != null)
                        baseStyle.addLayerBelow(vl, "mapbox-location-accuracy-layer")
                    else
                        baseStyle.addLayer(vl)
                }
            }
            baseStyle.addSource(value.source)
        }

    }

    /**
     * insert the bundle at a wanted layer index
     */
    @UiThread
    fun insertAt(identifier:String, value: T, index:Int){
        this.remove(identifier)
        mapboxBundleList[identifier] = value
        for (vl in value.styleLayer) {
            baseStyle.addLayerAt(vl, index);
        }
        baseStyle.addSource(value.source)
    }

    /**
     * Adds an update for a existing identifier
     */
    @Synchronized
    @UiThread
    fun update(identifier:String){
        // Unknown identifiers are ignored. Only a GeoJsonSource receives the fresh feature
        // collection; other source types are left as they are.
        if(mapboxBundleList[identifier] == null)
            return
        (mapboxBundleList[identifier]!!.source as? GeoJsonSource)?.setGeoJson(mapboxBundleList[identifier]!!.featureCollection)
    }

}
