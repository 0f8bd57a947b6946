/*
 * Gson writes and reads these constants as "_blank" and "_self".
 */
package at.torvaria.infra.view

import com.google.gson.annotations.SerializedName

enum class LinkTargetType {
  @SerializedName("_blank")
  BLANK,
  @SerializedName("_self")
  SELF
}
