/*
 * Holds a layer's id, name, optional description and visibility flag, and carries them through an
 * Android Parcel. CREATOR must read the fields in the same order that writeToParcel writes them.
 */
package at.torvaria.infra.dao.model.user

import android.os.Parcel
import android.os.Parcelable

data class Layer (
        val id: Int,
        val name: String,
        val description: String? = null
        , val shouldBeSeenByAll: Boolean = true
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Layer> = object : Parcelable.Creator<Layer> {
            override fun createFromParcel(input: Parcel): Layer {
                // The name is asserted non-null on read, while the description may come back null.
                // The flag reads back as true for any nonzero Int.
                return Layer(input.readInt(), input.readString()!!, input.readString(),input.readInt()!=0)
            }

            override fun newArray(size: Int): Array<Layer?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(if(shouldBeSeenByAll) 1 else 0)
    }
}
