package at.torvaria.baselibrary.dao.model.map

/**
 * The function form of the [distance] property (own file: same JVM name as its getter).
 */
fun List<Position>.getDistance(): Double = distance
