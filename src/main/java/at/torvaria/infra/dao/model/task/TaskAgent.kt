/*
 * Carries one task agent's six fields between Android components as a Parcelable: writeToParcel
 * writes them in declaration order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package at.torvaria.infra.dao.model.task

import android.os.Parcel
import android.os.Parcelable

data class TaskAgent (
        var agentId: String,
        var color: String,
        var id: Int,
        var init: String,
        var name: String,
        var type: String
) : Parcelable {
    /**
     * Reads must match writeToParcel's order exactly; a null string at any read position throws at
     * the !! assertion.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(agentId)
        parcel.writeString(color)
        parcel.writeInt(id)
        parcel.writeString(init)
        parcel.writeString(name)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskAgent> {
        override fun createFromParcel(parcel: Parcel): TaskAgent {
            return TaskAgent(parcel)
        }

        override fun newArray(size: Int): Array<TaskAgent?> {
            return arrayOfNulls(size)
        }
    }
}
