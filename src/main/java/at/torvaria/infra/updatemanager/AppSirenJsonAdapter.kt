/*
 * Gson adapters convert the update-check response and error bodies between JSON and the
 * AppSirenModel types. Each nested class handles both directions. Deserializing reads the
 * JsonObject by key and falls back to a default when a key is absent or unusable, and serializing
 * writes a property only when it is not null. Gson finds these classes through the @JsonAdapter
 * annotations on the model types.
 */
package at.torvaria.infra.updatemanager

import at.torvaria.baselibrary.extenstion.deserializeOrNull
import at.torvaria.baselibrary.extenstion.getAsBooleanOrNull
import at.torvaria.baselibrary.extenstion.getAsStringOrNull
import com.github.salomonbrys.kotson.addPropertyIfNotNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

object AppSirenJsonAdapter {

    class ResultApi : JsonDeserializer<AppSirenModel.ResultApi>, JsonSerializer<AppSirenModel.ResultApi> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext
        ): AppSirenModel.ResultApi {
            val jsondata = json.asJsonObject
            val dataUpdate = jsondata["update"]
            // A missing "update" key, or one whose value yields null, becomes false, so a bare {}
            // parses as no update.
            val dataUpdateParsed = dataUpdate?.getAsBooleanOrNull() ?: false

            // The rule is parsed only from a primitive. A missing key, an object or array, or a
            // string the enum cannot map falls back to RELAXED. For example, "critical" becomes
            // CRITICAL through the enum's @SerializedName.
            val dataRule = if (jsondata["rule"] != null && jsondata["rule"].isJsonPrimitive) {
                context.deserializeOrNull(
                    jsondata["rule"].asJsonPrimitive,
                    AppSirenModel.UpdateRule::class.java
                ) ?: AppSirenModel.UpdateRule.RELAXED
            } else {
                AppSirenModel.UpdateRule.RELAXED
            }
            return AppSirenModel.ResultApi(
                dataUpdateParsed,
                dataRule
            )
        }

        override fun serialize(
            src: AppSirenModel.ResultApi,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            val jsondata = JsonObject()
            jsondata.addPropertyIfNotNull("update", src.update)
            // context.serialize writes the enum by its @SerializedName, so RELAXED goes out as
            // "relaxed" and round-trips through deserialize above.
            jsondata.addPropertyIfNotNull("rule", context.serialize(src.rule))

            return jsondata
        }
    }

    class ErrorApi : JsonDeserializer<AppSirenModel.ErrorApi>, JsonSerializer<AppSirenModel.ErrorApi> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext
        ): AppSirenModel.ErrorApi {
            val jsondata = json.asJsonObject
            val dataMessage = jsondata["message"]
            // A missing or null message becomes an empty string, so callers never get a null
            // message.
            val dataMessageParsed = dataMessage?.getAsStringOrNull() ?: ""

            return AppSirenModel.ErrorApi(
                dataMessageParsed
            )
        }

        override fun serialize(
            src: AppSirenModel.ErrorApi,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            val jsondata = JsonObject()
            jsondata.addPropertyIfNotNull("message", src.message)

            return jsondata
        }
    }
}
