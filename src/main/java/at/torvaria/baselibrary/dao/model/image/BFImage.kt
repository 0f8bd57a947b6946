/*
 * Holds an image's id and raw bytes and makes them Parcelable; writeToParcel writes the id and
 * then the bytes, and Creator reads them back in that same order.
 */
package at.torvaria.baselibrary.dao.model.image

import android.os.Parcel
import android.os.Parcelable

class BFImage(var id: Int = -1,
              var image: ByteArray) : Parcelable {

    companion object {
        val TABLE = "image"
        val COLUMN_ID = "id"
        val COLUMN_IMAGE = "image"

        @JvmField
        val CREATOR: Parcelable.Creator<BFImage> = Creator()
    }

    class Creator : Parcelable.Creator<BFImage> {
        override fun createFromParcel(parcel: Parcel): BFImage {
            // Reads must follow writeToParcel's order, int then byte array, or the fields come
            // back mixed up.
            return BFImage(parcel.readInt(), parcel.createByteArray()!!)
        }

        override fun newArray(size: Int): Array<BFImage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeByteArray(image)
    }
}
