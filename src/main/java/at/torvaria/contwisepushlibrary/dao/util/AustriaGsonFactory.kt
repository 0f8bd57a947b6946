/*
 * Builds Gson instances by named model; the DEFAULT model writes null fields into the JSON instead
 * of omitting them.
 */
package at.torvaria.contwisepushlibrary.dao.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object AustriaGsonFactory {


    enum class GsonModel {
        DEFAULT
    }


    fun create(model: GsonModel): Gson {

        val builder = GsonBuilder()
        when (model) {
            GsonModel.DEFAULT -> {
                builder.serializeNulls()
            }
        }
        return builder.create()
    }
}
