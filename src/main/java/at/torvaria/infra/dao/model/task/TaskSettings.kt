/*
 * Parcelable task settings with two flags and a string list, written by writeToParcel and read
 * back in the same order through CREATOR.
 */
package at.torvaria.infra.dao.model.task

import android.os.Parcel
import android.os.Parcelable

data class TaskSettings(
    var showToDoUntil: Boolean,
    var enableTaskLinking: Boolean,
    var progressingAgents: List<String>
): Parcelable {
    /**
     * Booleans travel as ints, 1 for true and 0 for false, and any nonzero int reads back as true;
     * a null list throws at !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.createStringArrayList()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (showToDoUntil) 1 else 0)
        parcel.writeInt(if (enableTaskLinking) 1 else 0)
        parcel.writeStringList(progressingAgents)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskSettings> {
        override fun createFromParcel(parcel: Parcel): TaskSettings {
            return TaskSettings(parcel)
        }

        override fun newArray(size: Int): Array<TaskSettings?> {
            return arrayOfNulls(size)
        }
    }
}
