/*
 * Flattens polylines into one new list of their positions, in order; an empty input list gives an
 * empty result.
 */
package at.torvaria.baselibrary.dao.model.map

val List<Polyline>.allPositions: List<Position>
    get() {
        val list = arrayListOf<Position>()
        forEach { polyLine ->
            list.addAll(polyLine.positions)
        }

        return list
    }
