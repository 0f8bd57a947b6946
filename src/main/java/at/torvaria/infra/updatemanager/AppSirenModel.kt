/*
 * These are the data types of the update check. ResultApi and ErrorApi mirror the response bodies
 * and go through the matching AppSirenJsonAdapter classes, while Result groups an application id,
 * version code, minimum SDK and rule.
 */
package at.torvaria.infra.updatemanager

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

object AppSirenModel {

    data class Result(
        var applicationId: String,
        var currentVersionCode: Long,
        var minSdkVersion: Int,
        var updateRule: UpdateRule
    )

    @JsonAdapter(AppSirenJsonAdapter.ResultApi::class)
    data class ResultApi(
        var update: Boolean,
        var rule: UpdateRule
    )

    @JsonAdapter(AppSirenJsonAdapter.ErrorApi::class)
    data class ErrorApi(
        var message: String
    )

    enum class UpdateRule {
        /**
         * Lowercase wire names; the adapters rely on these for both parsing and writing.
         */
        @SerializedName("critical")
        CRITICAL,
        @SerializedName("relaxed")
        RELAXED
    }
}
