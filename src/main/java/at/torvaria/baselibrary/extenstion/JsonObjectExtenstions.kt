/*
 * Gives null-returning access to Gson JSON trees. Each property first checks the element kind
 * (primitive or object), then tries the conversion and turns any exception into null. Each
 * property has a private setter that does nothing, so it can only be read from outside this file.
 */
package at.torvaria.baselibrary.extenstion

import com.github.salomonbrys.kotson.contains
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A member that is present with a JSON null value returns a JsonNull element, not null.
 */
fun JsonObject.getOrNull(memberName: String): JsonElement? {
    return if(contains(memberName)) {
        get(memberName)
    } else {
        null
    }
}

/**
 * Arrays, objects and JsonNull are not primitives, so they give null without any conversion being
 * tried.
 */
var JsonElement.asStringOrNull: String?
    get() = if(isJsonPrimitive) {
        try {
            asString
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}

/**
 * A primitive that cannot be parsed as a number, such as "abc", throws inside asInt and is
 * returned as null.
 */
var JsonElement.asIntOrNull: Int?
    get() = if(isJsonPrimitive) {
        try {
            asInt
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}

var JsonElement.asBooleanOrNull: Boolean?
    get() = if(isJsonPrimitive) {
        try {
            asBoolean
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}

var JsonElement.asFloatOrNull: Float?
    get() = if(isJsonPrimitive) {
        try {
            asFloat
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}
var JsonElement.asLongOrNull: Long?
    get() = if(isJsonPrimitive) {
        try {
            asLong
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}
var JsonElement.asDoubleOrNull: Double?
    get() = if(isJsonPrimitive) {
        try {
            asDouble
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}

/**
 * The isJsonObject check comes before the cast, so the try only guards against failures of the
 * cast itself.
 */
var JsonElement.asJsonObjectOrNull: JsonObject?
    get() = if(isJsonObject) {
        try {
            asJsonObject
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    private set(value) {}
