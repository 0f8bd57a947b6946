/*
 * Holds one medium's id, name, file, base URL and type, and flattens it into an Android Parcel and
 * back so it can pass between components.
 */
package at.torvaria.infra.dao.model.medium

import android.os.Parcel
import android.os.Parcelable

data class Medium(
    val id: Int,
    val name: String,
    val file: String,
    val baseUrl: String,
    val type: MediumType,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(file)
        parcel.writeString(baseUrl)
        // The enum goes out as its constant name, so createFromParcel can rebuild it with valueOf.
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Medium> {

            override fun createFromParcel(parcel: Parcel): Medium {
                // Fields must be read in exactly the order writeToParcel wrote them, and a null
                // string makes the non-null assertion throw.
                return Medium(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, MediumType.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Medium?> {
                return arrayOfNulls(size)
            }
        }
    }
}
