/*
 * Link targets that Gson reads and writes as "_blank" and "_self".
 */
package at.torvaria.baselibrary.view.webview

import com.google.gson.annotations.SerializedName

enum class LinkTargetType {
    @SerializedName("_blank") BLANK,
    @SerializedName("_self") SELF
}
