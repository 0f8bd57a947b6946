/*
 * Describes a medium as a file under a base URL, with a type, and can be passed between Android
 * components as a Parcelable; Gson reads and writes it through the adapter named in the
 * annotation.
 */
package at.torvaria.baselibrary.dao.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(MediumJsonAdapter::class)
data class Medium(
    val id: Long,
    val name: String,
    val file: String,
    val baseUrl : String,
    val type: MediumType = MediumType.Image
) : Parcelable {
    val fullUri: Uri? get() = try { Uri.parse(baseUrl).buildUpon().appendPath(file).build() } catch (_: RuntimeException) {
            null
        }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order id, name, file, baseUrl, type name must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(file)
        parcel.writeString(baseUrl)
        parcel.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<Medium> {
        /**
         * A null string trips the non-null assertions, and an unknown type name makes valueOf
         * throw.
         */
        override fun createFromParcel(parcel: Parcel): Medium {
            return Medium(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                MediumType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<Medium?> {
            return arrayOfNulls(size)
        }
    }
}
