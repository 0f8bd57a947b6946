/*
 * Wraps JsonDeserializationContext.deserialize so that a missing element or a parse failure gives
 * null instead of an exception. Only JsonParseException is caught.
 */
package at.torvaria.baselibrary.extenstion

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * The type T must match typeOfT. The cast is not checked here.
 */
inline fun <T> JsonDeserializationContext.deserializeOrNull(json: JsonElement?, typeOfT: Type): T? =
        if (json == null) {
            null
        } else {
            try {
                deserialize<T>(json, typeOfT)
            } catch (e: JsonParseException) {
                null
            }
        }


/**
 * Every element is deserialized with the same typeOfT. If any one element fails, the whole result
 * is null, not a partial list.
 */
inline fun <T> JsonDeserializationContext.deserializeOfArrayOrNull(jsonArray: JsonArray?, typeOfT: Type): ArrayList<T>? =
        if (jsonArray == null) {
            null
        } else {
            try {
                jsonArray.map {
                    deserialize<T>(it, typeOfT)
                }.let {
                    // The mapped List is copied into a java.util.ArrayList so the declared return
                    // type holds.
                    arrayListOf<T>().apply { addAll(it) }
                }
            } catch (e: JsonParseException) {
                null
            }
        }
