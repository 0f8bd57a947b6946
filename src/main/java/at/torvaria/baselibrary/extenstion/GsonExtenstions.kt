/*
 * Parses JSON with Gson and returns null for null or malformed input.
 */
package at.torvaria.baselibrary.extenstion

import com.github.salomonbrys.kotson.isWildcard
import com.github.salomonbrys.kotson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Only JsonSyntaxException becomes null. Any other exception from Gson still reaches the caller.
 */
inline fun <reified T: Any> Gson.fromJsonOrNull(json: String?): T? {
    if(json == null) {
        return null
    }

    return try {
        val typeToken = object : TypeToken<T>() {}.type
        // If kotson marks the reified parameterized type as a wildcard, its raw class is used.
        // Otherwise wildcards are removed from the type before parsing.
        val type: Type = if (typeToken is ParameterizedType && typeToken.isWildcard()) {
            typeToken.rawType
        } else {
            removeTypeWildcards(typeToken)
        }
        fromJson(json, type)
    } catch (e: JsonSyntaxException) {
        null
    }
}
