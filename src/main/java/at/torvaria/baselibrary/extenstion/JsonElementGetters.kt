/*
 * Java callers get plain getter methods here that only read the extension properties, so the null
 * rules stay with those properties.
 */
package at.torvaria.baselibrary.extenstion

import com.google.gson.JsonElement

// The function forms of the asXxxOrNull properties (own file: same JVM names as their getters).

fun JsonElement.getAsStringOrNull(): String? = asStringOrNull

fun JsonElement.getAsIntOrNull(): Int? = asIntOrNull

fun JsonElement.getAsBooleanOrNull(): Boolean? = asBooleanOrNull
