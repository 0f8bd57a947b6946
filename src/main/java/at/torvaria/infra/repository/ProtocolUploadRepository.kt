/*
 * Wraps three Retrofit upload calls (one media file, a list of protocols, one protocol collection)
 * in Storehouse network strategies. Each method builds a NetworkSession from the shared
 * Storehouse.instance and returns the built strategy. The request itself runs only when that
 * strategy invokes loadFromNetwork. Inside it, a successful response with the expected body
 * becomes Response.success. A non-2xx status, a missing or empty body, or any exception becomes
 * errorByNetwork with a string resource, and exceptions are also logged to both the local logger
 * and GSLogger.
 */
package at.torvaria.infra.repository

import android.content.Context
import android.net.Uri

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionUploadDto
import at.torvaria.infra.dao.model.protocol.ProtocolUploadDto
import at.torvaria.infra.repository.api.ProtocolUploadApi
import at.torvaria.infra.service.util.ProgressRequestBody
import at.torvaria.library.core.logger.GSLogger
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.AutoLogInfo
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.NetworkSession
import at.torvaria.library.storehouse.session.SessionIdentifier
import at.torvaria.library.storehouse.strategy.NetworkStrategy

import com.google.gson.Gson

import mu.KLogging

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.awaitResponse

/**
 * Medium state sent by uploadFile when the caller gives none.
 */
val MEDIUM_STATE_ACTIVE = 1

/**
 * Default thumbnail and medium size strings, passed through unchanged as form parameters.
 */
val MEDIUM_THUMBNAIL_SIZE = "250x250"
val MEDIUM_MEDIUM_SIZE = "900x900"

/**
 * Holds the Retrofit API, the Gson used to serialize upload DTOs, and the Context whose
 * ContentResolver reads the file to upload.
 */
class ProtocolUploadRepository(val apiService: ProtocolUploadApi, val gson: Gson, val context: Context) {

    /**
     * Companion object that handles logging.
     */
    companion object : KLogging()

    /**
     * Creates the RequestBody for a multipart parameter
     */
    private fun createMultipartParam(value: Any) : RequestBody {
        /**
         * Every value is sent as its toString text, so an id of 42 becomes "42" and a latitude of
         * 48.2 becomes "48.2".
         */
        return RequestBody.create("mulitpart/form-data".toMediaTypeOrNull(), value.toString())
    }

    /**
     * Uploads a file.
     *
     * @param listener Receives the upload progress.
     * @param apiKey The API key for uploading.
     * @param editApiKey The edit API key for uploading.
     * @param id Id of the model
     * @param file The [Uri] of the file to upload.
     * @param name The name of the file.
     * @param location The geographic position of the file.
     * @param state The state of the file.
     * @param thumbnailSize Thumbnail size
     * @param mediumSize Medium size
     * @param locale The language.
     * @return Returns the upload response wrapped in a network strategy instance.
     */
    fun uploadFile(listener: (progress: Int) -> Unit, apiKey: String,
                        editApiKey: String,
                        id: Int,
                        file: Uri,
                        name: String,
                        location: Position = Position(0.0, 0.0),
                        state: Int = MEDIUM_STATE_ACTIVE,
                        thumbnailSize: String = MEDIUM_THUMBNAIL_SIZE,
                        mediumSize: String = MEDIUM_MEDIUM_SIZE,
                        locale: String = DEFAULT_LANG): NetworkStrategy<Medium> {
        // Storehouse singleton state is read when the method is called, not when the strategy
        // later runs.
        val instance = Storehouse.instance
        return NetworkSession<Medium>(SessionIdentifier(), instance.context, null, AutoLogInfo(), instance.shOverseer, instance.pref)
                .assembling(object : StrategyHandler.Network<Medium> {
                    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<Medium>): NetworkResponse<out Medium> {
                        try {
                            // The name always gets a .jpg suffix, whatever the file holds: a name
                            // of "site1" is sent as "site1.jpg".
                            val filename = "$name.jpg"
                            val stream = context.contentResolver.openInputStream(file)
                            // The whole file is read into memory; a null stream makes !! throw,
                            // and the catch below turns that into the upload error.
                            val byteArray = stream!!.readBytes()
                            val outgoingStream = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), byteArray)

                            // The file part is built on this wrapper around the bytes, which is
                            // the object that receives the listener.
                            val progressRequestBody = ProgressRequestBody(byteArray, listener)

                            // The file goes in the multipart field "file", with the .jpg filename.
                            val outgoingSpan = MultipartBody.Part.createFormData("file", filename, progressRequestBody)

                            // The arguments are positional, so their order must match the API
                            // method's parameter order; with the default location, 0.0 is sent for
                            // both lat and lng.
                            val call = apiService.uploadFile(
                                outgoingSpan,
                                createMultipartParam(filename),
                                createMultipartParam(apiKey),
                                createMultipartParam(editApiKey),
                                createMultipartParam(id),
                                createMultipartParam(name),
                                createMultipartParam(location.lat),
                                createMultipartParam(location.lng),
                                createMultipartParam(state),
                                createMultipartParam(thumbnailSize),
                                createMultipartParam(mediumSize),
                                createMultipartParam(locale)
                            )

                            // awaitResponse suspends until the response arrives and does not throw
                            // on a non-2xx status, which is why isSuccessful is checked.
                            val response = call.awaitResponse()
                            if (response.isSuccessful) {
                                val data = response.body()
                                // Only the first medium of the returned list is used; an empty or
                                // null body falls through to the error.
                                if (data != null && data.isNotEmpty()) {
                                    return Response.success(data[0])
                                }
                            }
                            // Reached for a non-2xx status or an empty body.
                            return Response.errorByNetwork(R.string.errorWhenUploadingFile)
                        } catch (ex: Exception) {
                            // Each failure is logged twice: with a message locally, and as a bare
                            // exception in GSLogger.
                            logger.error("Error when uploading image!", ex)
                            GSLogger.singleton().error(ex)
                            return Response.errorByNetwork(R.string.errorWhenUploadingFile)
                        }
                    }

                }).build()
    }

    /**
     * Uploads protocols.
     *
     * @param apiKey The API key for uploading.
     * @param editApiKey The edit API key for uploading.
     * @param protocols The list of [ProtocolUploadDto].
     * @return Returns the upload response wrapped in a network strategy instance.
     */
    fun uploadProtocols(apiKey: String, editApiKey: String, protocols: List<ProtocolUploadDto>): NetworkStrategy<List<Int>> {
        val instance = Storehouse.instance
        return NetworkSession<List<Int>>(SessionIdentifier(), instance.context, null, AutoLogInfo(), instance.shOverseer, instance.pref)
            .assembling(object : StrategyHandler.Network<List<Int>> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<Int>>): NetworkResponse<out List<Int>> {
                    try {
                        // All protocols go as a single JSON string argument, not as a request body
                        // object.
                        val call = apiService.uploadProtocols(apiKey, editApiKey, gson.toJson(protocols))
                        val response = call.awaitResponse()

                        if (response.isSuccessful) {
                            val data = response.body()
                            // The body is read as a map, and the value under "ids" is returned as
                            // the list of ids for the uploaded protocols.
                            if (data != null && data.containsKey("ids")) {
                                return Response.success(data["ids"]!!)
                            }
                        }
                        // Reached for a non-2xx status or a body without "ids".
                        return Response.errorByNetwork(R.string.errorWhenUploadingProtocols)
                    } catch (ex: Exception) {
                        logger.error("Error when uploading protocols!", ex)
                        GSLogger.singleton().error(ex)
                        return Response.errorByNetwork(R.string.errorWhenUploadingProtocols)
                    }
                }

            }).build()
    }

    /**
     * Uploads a protocol collection.
     *
     * @param apiKey The API key for uploading.
     * @param editApiKey The edit API key for uploading.
     * @param protocolCollection The [ProtocolCollectionUploadDto].
     * @return Returns the upload response wrapped in a network strategy instance.
     */
    fun uploadProtocolCollection(apiKey: String, editApiKey: String, protocolCollection: ProtocolCollectionUploadDto): NetworkStrategy<Int> {
        val instance = Storehouse.instance
        return NetworkSession<Int>(SessionIdentifier(), instance.context, null, AutoLogInfo(), instance.shOverseer, instance.pref)
                .assembling(object : StrategyHandler.Network<Int> {
                    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<Int>): NetworkResponse<out Int> {
                        try {
                            // The collection DTO is serialized to one JSON string, in the same way
                            // as the protocol list.
                            val call = apiService.uploadProtocolCollection(apiKey, editApiKey, gson.toJson(protocolCollection))
                            val response = call.awaitResponse()

                            if (response.isSuccessful) {
                                val data = response.body()
                                // Success requires an "id" key, whose value is returned as the
                                // collection id.
                                if (data != null && data.containsKey("id")) {
                                    return Response.success(data["id"]!!)
                                }
                            }
                            // The same string resource as the protocol upload is used, so both
                            // failures show the same text.
                            return Response.errorByNetwork(R.string.errorWhenUploadingProtocols)
                        } catch (ex: Exception) {
                            logger.error("Error when uploading protocols!", ex)
                            GSLogger.singleton().error(ex)
                            return Response.errorByNetwork(R.string.errorWhenUploadingProtocols)
                        }
                    }

                }).build()
    }
}
