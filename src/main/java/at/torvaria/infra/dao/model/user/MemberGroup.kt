/*
 * Holds a member group's agent id, name, optional description and id, and carries them through an
 * Android Parcel. CREATOR must read the fields in the same order that writeToParcel writes them.
 */
package at.torvaria.infra.dao.model.user

import android.os.Parcel
import android.os.Parcelable

data class MemberGroup (
    val agentId: String,
    val name: String,
    val description: String? = null,
    val id: Int
)  : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberGroup> = object : Parcelable.Creator<MemberGroup> {
            override fun createFromParcel(input: Parcel): MemberGroup {
                // The agentId and name are asserted non-null on read; only the description may
                // come back null.
                return MemberGroup(input.readString()!!, input.readString()!!, input.readString(), input.readInt())
            }

            override fun newArray(size: Int): Array<MemberGroup?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(agentId)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(id)
    }
}
