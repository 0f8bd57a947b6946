/*
 * Carries a username and password pair, either of which may be null, and writes it to and restores
 * it from a Parcel.
 */
package at.torvaria.infra.dao.model.user

import android.os.Parcel
import android.os.Parcelable

data class InfraUserBody(
        val username: String?,
        val password: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Writes username before password, and the Parcel constructor reads them in that same order.
     * Swapping either side alone would swap the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfraUserBody> {
            override fun createFromParcel(parcel: Parcel): InfraUserBody {
                return InfraUserBody(parcel)
            }

            override fun newArray(size: Int): Array<InfraUserBody?> {
                return arrayOfNulls(size)
            }
        }
    }
}
