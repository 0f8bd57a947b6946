/*
 * Converts Medium to and from a flat JSON object with id, name, file, baseUrl and type. Gson uses
 * it because Medium names it in @JsonAdapter, and type falls back to Image when it is absent, not
 * a primitive, or when deserializeOrNull returns null.
 */
package at.torvaria.baselibrary.dao.model

import at.torvaria.baselibrary.extenstion.deserializeOrNull

import com.github.salomonbrys.kotson.addPropertyIfNotNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class MediumJsonAdapter : JsonDeserializer<Medium>, JsonSerializer<Medium> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Medium {
        // Arrays, primitives and JSON null are rejected here with an exception.
        if (!json.isJsonObject) throw NullPointerException()

        val jsonObject = json.asJsonObject

        // get returns null for an absent key, so a missing id, name, file or baseUrl makes the
        // accessor call throw.
        return Medium(
            jsonObject.get("id").asLong,
            jsonObject.get("name").asString,
            jsonObject.get("file").asString,
            jsonObject.get("baseUrl").asString,
            type = if (jsonObject.get("type")?.isJsonPrimitive == true)
                context.deserializeOrNull(jsonObject.get("type")!!.asJsonPrimitive, MediumType::class.java)
                    ?: MediumType.Image
            else
                MediumType.Image
        )

    }

    override fun serialize(
        src: Medium,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()

        jsonObject.addProperty("id", src.id)
        jsonObject.addProperty("name", src.name)
        jsonObject.addProperty("file", src.file)
        jsonObject.addProperty("baseUrl", src.baseUrl)
        // Serializing through the context writes the enum in Gson's default form, its name such as
        // "Image", which deserialize reads back.
        jsonObject.addPropertyIfNotNull("type", context.serialize(src.type))

        return jsonObject
    }
}
