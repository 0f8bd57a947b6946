/*
 * Declares the task calls for finishing a task and querying a mandator's tasks, with a factory
 * over a caller-supplied OkHttpClient. Both requests send Gson-serialized bodies, and both request
 * and response use the GsonModel.SERVICE_OBJECT Gson configuration.
 */
package at.torvaria.infra.repository.api

import at.torvaria.infra.dao.model.task.ContwiseTaskBody
import at.torvaria.infra.dao.model.task.FinishTaskBody
import at.torvaria.infra.dao.model.task.TaskQueryBody
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface TaskmanagementApiService {

    /**
     * The id fills the path while FinishTaskBody travels as JSON. Void means the response body is
     * ignored, so the caller judges the outcome from the HTTP status alone.
     */
    @POST("web/internal/taskmanagement/task/finishtask/{id}")
    fun finishTask(
        @Path("id") id:Int,
        @Body finishTaskBody: FinishTaskBody,
    ): Call<Void>

    /**
     * The query is a POST with a TaskQueryBody and is scoped to the mandator given in the path.
     */
    @POST("web/internal/taskmanagement/task/queryFeatureCollection/{mandatorId}")
    fun getTasks(
            @Path("mandatorId") mandatorId: Int,
            @Body taskQueryBody: TaskQueryBody): Call<ContwiseTaskBody>

    companion object Factory {
        // Uses the same Gson configuration as TrackmanagementApiService.
        fun create(httpClient: OkHttpClient, baseUrl: String): TaskmanagementApiService {

            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.SERVICE_OBJECT)))
                    .baseUrl(baseUrl)
                    .build()
                    .create(TaskmanagementApiService::class.java)
        }
    }
}
